/*
 * Keeps a running percentage that nested steps add to in their own scale; subclasses report each
 * value and tell whether the work was cancelled.
 */
package es.ua.iua.android.view.async;

public abstract class ProgressUpdater {
	
	float currentFactor = 1.0F;
	float progress = 0.0F;
	int max = 100;

	public void haltIfCancelled() throws ProgressInterruptedException
	{
		if (isCancelled())
		{
			throw new ProgressInterruptedException();
		}
	}
	
	public abstract void onProgressUpdate(int idMessage, int percentage);

	public abstract boolean isCancelled();

	public void clearProgress(int idMessage)
	{
		progress = 0.0F;
		onProgressUpdate(idMessage, (int) progress);
	}

	public void setProgress(int idMessage, int progress)
	{
		this.progress = progress;
		onProgressUpdate(idMessage, (int) this.progress);
	}

	public void updateProgress(int idMessage, int progress)
	{
		this.progress += currentFactor * (float) progress;
		onProgressUpdate(idMessage, (int) this.progress);
	}

	/**
	 * With max 100, push(50) halves currentFactor, so updateProgress(10) then adds 5; pop(50)
	 * multiplies by 100/50 and restores it, so each push needs a pop with the same value.
	 */
	public void push(int progress)
	{
		currentFactor *= (float) progress / (float) getMax();
	}

	public void pop(int progress)
	{
		currentFactor *= (float) getMax() / (float) progress;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

}
