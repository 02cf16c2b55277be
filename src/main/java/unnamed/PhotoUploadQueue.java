/*
 * Queues photos for upload and runs at most maxConcurrent (4) tasks at once. enqueue adds photos
 * and starts a thread that turns pending photos into tasks. Each task reports through the shared
 * TaskHost. A finished task is removed, which frees a slot and pulls in more pending photos. The
 * listener hears per-photo progress and results, and hears when both lists are empty. Both lists
 * are guarded by the queue's own monitor.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import print.io.beans.GenericPhoto;

public class PhotoUploadQueue {

	private List<PhotoTask> activeTasks;
	private List<GenericPhoto> pendingPhotos;
	private int maxConcurrent = 4;
	private Context context;
	private File cacheDir;
	private Runnable processRunnable;
	private QueueListener listener;
	private TaskHost taskHost;

	public interface QueueListener {
		void onPhotoProgress(GenericPhoto photo, int percentDone);

		void onPhotoFinished(GenericPhoto photo, boolean successful);

		void onQueueEmpty();
	}

	/**
	 * Passed in to any tasks created, so they can report back to the queue.
	 */
	public class TaskHost {
		private PhotoUploadQueue owner;

		/**
		 * Only the queue creates its host, one per queue, which it hands to all of its tasks.
		 */
		private TaskHost(PhotoUploadQueue owner) {
			this.owner = owner;
		}

		public Context getContext() {
			return owner.context;
		}

		public void reportProgress(PhotoTask photoTask, int percentDone) {
			owner.onTaskProgress(photoTask, percentDone);
		}

		public void reportFinished(PhotoTask photoTask, boolean success) {
			owner.onTaskFinished(photoTask, success);
		}

		public File getCacheDir() {
			return owner.cacheDir;
		}
	}

	public PhotoUploadQueue(Context context, File cacheDir) {
		this.context = context;
		this.cacheDir = cacheDir;

		this.taskHost = new TaskHost(this);

		activeTasks = new LinkedList<PhotoTask>();
		pendingPhotos = new LinkedList<GenericPhoto>();

		processRunnable = new Runnable() {
			@Override
			public void run() {
				startPendingTasks();
			}
		};
	}

	/**
	 * Forwards progress without taking the lock, so it does not wait on queue changes.
	 */
	private void onTaskProgress(PhotoTask task, int percentDone) {
		if (listener != null)
			listener.onPhotoProgress(task.getPhoto(), percentDone);
	}

	private void onTaskFinished(PhotoTask task, boolean success) {
		synchronized (PhotoUploadQueue.this) {
			// Only a task still listed as active is reported, so a finish arriving after
			// cancelAll, or a second finish for the same task, is ignored.
			if (activeTasks.remove(task)) {
				if (listener != null)
					listener.onPhotoFinished(task.getPhoto(), success);
				startPendingTasks();
				// Checked after refilling, so onQueueEmpty fires only when no pending photo could
				// be started.
				if (activeTasks.isEmpty() && pendingPhotos.isEmpty()) {
					if (listener != null) {
						listener.onQueueEmpty();
					}
				}
			}
		}
	}

	private void startPendingTasks() {
		synchronized (this) {
			while (!pendingPhotos.isEmpty() && activeTasks.size() < maxConcurrent) {
				GenericPhoto nextPendingPhoto = pendingPhotos.remove(0);
				PhotoTask task = PhotoTaskFactory.create(nextPendingPhoto);
				activeTasks.add(task);
				// The task is listed as active before it gets its host, so any finish it reports
				// through the host finds it in activeTasks.
				task.setHost(taskHost);
			}
		}
	}

	public void cancelAll() {
		synchronized (this) {
			pendingPhotos.clear();
			for (PhotoTask task : activeTasks)
				task.cancel();
			activeTasks.clear();
		}
	}

	public void setListener(QueueListener listener) {
		this.listener = listener;
	}

	public void enqueue(List<GenericPhoto> photos) {
		synchronized (PhotoUploadQueue.this) {
			pendingPhotos.addAll(photos);
			AppUtils.startThread(processRunnable);
		}
	}

}
