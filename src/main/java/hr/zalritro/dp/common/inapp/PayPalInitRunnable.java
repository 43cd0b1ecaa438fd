/*
 * Runs PayPalSession.initSession with the owning method's activity; PayPalPaymentMethod.startInit
 * starts it on its own thread.
 */
package hr.zalritro.dp.common.inapp;

final class PayPalInitRunnable implements Runnable
{
    PayPalInitRunnable( PayPalPaymentMethod method )
    {
        owner = method;
    }

    @Override
    public final void run()
    {
        PayPalSession.initSession( owner.activity );
    }

    final PayPalPaymentMethod owner;
}
