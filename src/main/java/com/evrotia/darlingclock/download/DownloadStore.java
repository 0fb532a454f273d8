/*
 * Keeps download tasks in a map keyed by task id, and mirrors part of that map to a JSON file at
 * notDownloadCompletePath. The constructor runs init, which calls loadTasks to rebuild beans from
 * the file and add them through addTask. saveTasks writes back only what getVisibleTasks returns,
 * so its filter decides which tasks survive a restart. The map is created by the first addTask, so
 * until then every lookup returns null and saveTasks writes nothing; removeTask saves at once,
 * while addTask waits for a later saveTasks or flushTasks.
 */
package com.evrotia.darlingclock.download;

import android.content.Context;

import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.common.storage.path.StoragePaths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载任务的相关存储类
 */
public class DownloadStore {
	public static String downloadCompletePath = StoragePaths.rootPath + "/DarlingClock/downloadcomplete";
	public static String notDownloadCompletePath = StoragePaths.rootPath + "/DarlingClock/notdownloadcomplete";
	public static String installedTaskPath = StoragePaths.rootPath + "/DarlingClock/installedDownloadTask";
	/**
	 * Stays null until the first addTask, so a store whose file was missing, unreadable or held an
	 * empty array keeps it null, and the getters then return null rather than an empty result.
	 */
	private ConcurrentHashMap<Long, UtilsDownloadBean> tasks = null;
	private Context context = null;

	public DownloadStore(Context context) {
		this.context = context;
		init();
	}

	/**
	 * A task whose id is already present is not replaced: the first bean stays and the id is still
	 * returned, so callers cannot tell an insert from a duplicate. Nothing is written to disk
	 * here.
	 */
	public long addTask(UtilsDownloadBean taskBean) {
		if (tasks == null) {
			tasks = new ConcurrentHashMap<>();
		}
		if (!tasks.containsKey(taskBean.taskId)) {
			tasks.put(taskBean.taskId, taskBean);
		}
		return taskBean.taskId;
	}

	public void removeTask(long taskId) {
		if (tasks != null) {
			tasks.remove(taskId);
			saveTasks();
		}
	}

	public UtilsDownloadBean getTask(long taskId) {
		if (tasks == null) {
			return null;
		} else {
			return tasks.get(taskId);
		}
	}

	/**
	 * Returns the first match in the map's iteration order, which is unspecified, so with two
	 * beans sharing a package either may come back; beans without a package never match, and a
	 * null argument matches nothing.
	 */
	public UtilsDownloadBean getTaskByPackage(String packageName) {
		if (tasks != null) {
			Iterator<UtilsDownloadBean> iterator = tasks.values().iterator();
			UtilsDownloadBean bean;
			while (iterator.hasNext()) {
				bean = iterator.next();
				if (bean.packageName != null && bean.packageName.equals(packageName)) {
					return bean;
				}
			}
		}
		return null;
	}

	/**
	 * 根据taskid判断任务是否处于活动状态(状态不为5)
	 * 
	 * @param taskId 任务id
	 * @return false 不活动 true 活动状态
	 */
	public boolean isTaskActive(long taskId) {
		UtilsDownloadBean taskBean = getTask(taskId);
		if (taskBean != null && taskBean.getDownloadState() != 5) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据包名判断任务是否处于活动状态(状态不为5)
	 * 
	 * @param packageName 包名
	 * @return false 不活动 true 活动状态
	 */
	public boolean isPackageActive(String packageName) {
		UtilsDownloadBean taskBean = getTaskByPackage(packageName);
		if (taskBean != null && taskBean.getDownloadState() != 5) {
			return true;
		} else {
			return false;
		}
	}

	public ConcurrentHashMap<Long, UtilsDownloadBean> getTasks() {
		return tasks;
	}

	/**
	 * Only beans with hideDownload true and a state other than 5 are kept, sorted with
	 * UtilsDownloadBean.constructTimeComparator. The result is null, not an empty list, when the map was never
	 * created.
	 */
	public ArrayList<UtilsDownloadBean> getVisibleTasks() {
		if (tasks == null) {
			return null;
		} else {
			ArrayList<UtilsDownloadBean> visibleTasks = new ArrayList<UtilsDownloadBean>();
			Iterator<UtilsDownloadBean> iterator = tasks.values().iterator();
			while (iterator.hasNext()) {
				UtilsDownloadBean taskBean = iterator.next();
				if (taskBean.showInDlManage && taskBean.getDownloadState() != 5) {
					visibleTasks.add(taskBean);
				}
			}
			Collections.sort(visibleTasks, UtilsDownloadBean.constructTimeComparator);
			return visibleTasks;
		}
	}

	/**
	 * Keeps beans shown in notifications whose state is 3, in map order without sorting; the
	 * result is null when the map was never created.
	 */
	public ArrayList<UtilsDownloadBean> getDownloadingTasks() {
		if (tasks == null) {
			return null;
		} else {
			ArrayList<UtilsDownloadBean> downloadingTasks = new ArrayList<UtilsDownloadBean>();
			Iterator<UtilsDownloadBean> iterator = tasks.values().iterator();
			while (iterator.hasNext()) {
				UtilsDownloadBean taskBean = iterator.next();
				if (taskBean.showInNotification && taskBean.getDownloadState() == 3) {
					downloadingTasks.add(taskBean);
				}
			}
			return downloadingTasks;
		}
	}

	/**
	 * Only tasks that pass getVisibleTasks are written, so hidden tasks and those in state 5 are
	 * gone from the file after the next save. Every record stores state 7, whatever the bean's
	 * current state is.
	 */
	public void saveTasks() {
		JSONArray tasksJson = new JSONArray();
		ArrayList<UtilsDownloadBean> visibleTasks = getVisibleTasks();
		if (visibleTasks == null) {
			return;
		}
		Iterator<UtilsDownloadBean> iterator = visibleTasks.iterator();
		while (iterator.hasNext()) {
			UtilsDownloadBean taskBean = iterator.next();
			JSONObject taskJson = new JSONObject();
			try {
				taskJson.put("id", taskBean.taskId);
				taskJson.put("iconType", taskBean.iconType);
				taskJson.put("iconInfo", taskBean.iconInfo);
				taskJson.put("name", taskBean.name);
				taskJson.put("package", taskBean.packageName);
				taskJson.put("path", taskBean.path);
				taskJson.put("alreadyDownloadPercent", taskBean.getProgress());
				taskJson.put("totalSize", taskBean.totleSize);
				taskJson.put("alreadyDownloadSize", taskBean.downloadSize);
				taskJson.put("module", taskBean.module);
				taskJson.put("state", 7);
				taskJson.put("downloadUrl", taskBean.url);
				taskJson.put("constructTime", taskBean.constructTime);
				// showInDlManage and showInNotification are stored under the hideDownload and
				// hideNotification keys, and loadTasks reads those keys back into the same fields,
				// so the pairs must change together.
				taskJson.put("hideDownload", taskBean.showInDlManage);
				taskJson.put("hideNotification", taskBean.showInNotification);
				taskJson.put("pic", taskBean.pic);
				taskJson.put("tagid", taskBean.tag);
				taskJson.put("infoid", taskBean.infoId);
				taskJson.put("isapk", taskBean.isApk);
				tasksJson.put(taskJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		visibleTasks.clear();
		FileUtils.saveBytes(tasksJson.toString().getBytes(), notDownloadCompletePath);
	}

	/**
	 * A missing file or a top-level parse error leaves the map untouched; an element that fails to
	 * parse is skipped and the loop continues.
	 */
	public void loadTasks() {
		String tasksJsonStr = FileUtils.readString(notDownloadCompletePath);
		if (tasksJsonStr == null) {
			return;
		}
		JSONArray tasksJson = null;
		try {
			tasksJson = new JSONArray(tasksJsonStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
			for (int i = 0; i < tasksJson.length(); i++) {
				try {
					JSONObject taskJson = tasksJson.getJSONObject(i);
					// A missing id or constructTime falls back to the current time; other missing
					// numbers become 0 and missing strings become empty through the opt getters.
					long id = taskJson.optLong("id", System.currentTimeMillis());
					int iconType = taskJson.optInt("iconType");
					String iconInfo = taskJson.optString("iconInfo");
					String name = taskJson.optString("name");
					String packageName = taskJson.optString("package");
					String path = taskJson.optString("path");
					long totalSize = taskJson.optLong("totalSize");
					int state = taskJson.optInt("state");
					int module = taskJson.optInt("module");
					String downloadUrl = taskJson.optString("downloadUrl");
					String picUrl = taskJson.optString("pic");
					int tagid = taskJson.optInt("tagid");
					String infoid = taskJson.optString("infoid");
					long constructTime = taskJson.optLong("constructTime", System.currentTimeMillis());
					UtilsDownloadBean taskBean = new UtilsDownloadBean(downloadUrl, path);
					taskBean.taskId = id;
					taskBean.name = name;
					taskBean.iconInfo = iconInfo;
					taskBean.iconType = iconType;
					taskBean.module = module;
					taskBean.pic = picUrl;
					taskBean.tag = tagid;
					taskBean.infoId = infoid;
					taskBean.packageName = packageName;
					taskBean.setDownloadState(state);
					try {
						// getBoolean throws when the key is absent or not a boolean, so each of
						// these three flags then defaults to true.
						boolean hideDownload = taskJson.getBoolean("hideDownload");
						taskBean.showInDlManage = hideDownload;
					} catch (Exception ex) {
						ex.printStackTrace();
						taskBean.showInDlManage = true;
					}
					try {
						boolean hideNotification = taskJson.getBoolean("hideNotification");
						taskBean.showInNotification = hideNotification;
					} catch (Exception ex) {
						ex.printStackTrace();
						taskBean.showInNotification = true;
					}
					try {
						boolean isAPK = taskJson.getBoolean("isapk");
						taskBean.isApk = isAPK;
					} catch (Exception ex) {
						ex.printStackTrace();
						taskBean.isApk = true;
					}
					taskBean.totleSize = totalSize;
					taskBean.constructTime = constructTime;
					// The stored state is applied first and then replaced here, so every reloaded
					// task starts in state 7.
					taskBean.setDownloadState(7);
					// downloadSize comes from readDownloadSize rather than the stored
					// alreadyDownloadSize, and startPos is set to the same value.
					taskBean.downloadSize = taskBean.readDownloadSize();
					taskBean.startPos = taskBean.downloadSize;
					// Duplicate ids in the file keep the first record, since addTask never
					// replaces an entry.
					addTask(taskBean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	}

	public void flushTasks() {
		saveTasks();
	}

	public void init() {
		loadTasks();
	}
}
