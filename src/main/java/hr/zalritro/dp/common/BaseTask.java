package hr.zalritro.dp.common;

import android.content.Context;

/**
 * 
 * Abstraktna osnovna klasa za taskove (zadace) koji se izvode stezno.
 * 
 */
abstract class BaseTask
{
	/**
	 * Subclasses here only read state; in both, 0 ends the task with SUCCESS.
	 */
	protected int state;
	protected TaskResult result;
	protected Context context;

	public BaseTask(Context context)
	{
		this.context = context;
		result = TaskResult.NO_RESULT;
	}

	/**
	 * 
	 * @return rezultat izvrsavanja inkrementalnog koraka
	 */
	protected abstract TaskResult execute();
}
