/*
 * Keeps the nonces issued for signed-data requests in one synchronized set: generate draws a
 * random one and records it, and remove drops it once purchase data carrying it arrives.
 */
package hr.zalritro.dp.common.inapp;

import java.security.SecureRandom;
import java.util.HashSet;

/** Nonces sent with the requests whose answers carry signed data. */
final class Nonces
{
    private static final SecureRandom random = new SecureRandom();
    private static final HashSet<Long> known = new HashSet<Long>();

    static synchronized long generate()
    {
        long nonce = random.nextLong();
        known.add( nonce );
        return nonce;
    }

    static synchronized void remove( long nonce )
    {
        known.remove( nonce );
    }
}
