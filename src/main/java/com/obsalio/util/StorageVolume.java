/*
 * Lists the mounted, writable storage volumes with their path and removability. It reaches the
 * hidden StorageManager.getVolumeList, getPath, isRemovable and getVolumeState through reflection.
 * A volume is kept only if its path is an existing writable directory and its state equals
 * MEDIA_MOUNTED. A caught reflection failure is printed and ends the scan, and the volumes
 * collected so far are returned.
 */
package com.obsalio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class StorageVolume {

	public String state;
	public boolean removable;
	public String path;

	private StorageVolume(String path) {
		this.path = path;
	}

	@SuppressLint("NewApi")
	public static List<StorageVolume> getStorageVolumes(Context context){
		ArrayList<StorageVolume> storageVolumeList = new ArrayList<StorageVolume>();
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		try {
			Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
			getVolumeList.setAccessible(true);
			Object[] volumes = (Object[]) getVolumeList.invoke(sm);
			if(volumes != null){
				for (int i = 0; i < volumes.length; i++) {
					Object storageVolumeObj = volumes[i];
					Method getPath = storageVolumeObj.getClass().getMethod("getPath");
					String dir = (String)getPath.invoke(storageVolumeObj);
					StorageVolume storageVolume = new StorageVolume(dir);
					File file = new File(storageVolume.path);
					if ((file.exists()) && (file.isDirectory()) && (file.canWrite())) {
						Method isRemovable = storageVolumeObj.getClass().getMethod("isRemovable");
						try {
							// If the state lookup fails, state stays null and the mounted check
							// below skips that volume.
							Method getState = StorageManager.class.getMethod("getVolumeState", String.class);
							storageVolume.state = (String)getState.invoke(sm, storageVolume.path);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (Environment.MEDIA_MOUNTED.equals(storageVolume.state)) {
							storageVolume.removable = (Boolean) isRemovable.invoke(storageVolumeObj);
							storageVolumeList.add(storageVolume);
						}
					}
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Trims capacity to the number found; the list is empty, not null, when no volume
		// qualifies.
		storageVolumeList.trimToSize();
		return storageVolumeList;
	}

}
