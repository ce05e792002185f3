package es.ua.iua.android.view.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ThreadPoolExecutor que se puede pausar: mientras está en pausa, cada hilo espera antes de
 * ejecutar su siguiente tarea hasta que se llama a resume().
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

	private boolean isPaused;
	private ReentrantLock pauseLock = new ReentrantLock();
	private Condition unpaused = pauseLock.newCondition();

	public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
			TimeUnit unit, BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		// Runs on the worker thread before each task. A task that is already running is not
		// stopped.
		pauseLock.lock();
		try {
			// A loop, because await can return without a signal.
			while (isPaused) {
				unpaused.await();
			}
		} catch (InterruptedException ie) {
			// Restores the interrupt flag. The wait ends and the task runs even while paused.
			t.interrupt();
		} finally {
			pauseLock.unlock();
		}
	}

	/**
	 * Detiene la ejecución de nuevas tareas
	 */
	public void pause() {
		pauseLock.lock();
		try {
			isPaused = true;
		} finally {
			pauseLock.unlock();
		}
	}

	/**
	 * Reanuda la ejecución de las tareas
	 */
	public void resume() {
		pauseLock.lock();
		try {
			isPaused = false;
			// Wakes every waiting worker, not just one.
			unpaused.signalAll();
		} finally {
			pauseLock.unlock();
		}
	}
}
