package com.tellano.engine.manager.impl;

import com.tellano.manager.BackupManager;
import com.tellano.utils.FileHelper;

import java.io.File;

public class BackupManagerImpl implements BackupManager {

	@Override
	public void onBackup(File filesDir, File sdcardBackupDir, String filename) {
		File backupFile = new File(sdcardBackupDir, filename);
		
		try {
			FileHelper.copyFile(filesDir, backupFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestore(File sdcardBackupDir, File filesDir, String filename) {
		String backupFileName = "";
		if ("pt_example.db".equals(filename)) {
			backupFileName = "backup.db";
		}	
		else if ("SEVENGA_USERINFO.xml".equals(filename)) {
			backupFileName = "backup.xml";
		}
		
		// 判断是否存在存于备份目录上一级(Tellano目录)的旧备份文件
		String dir = sdcardBackupDir.getParent();
		File sdcardBackupFileOld = new File(dir, backupFileName);
		if (sdcardBackupFileOld.exists()) {
			File filesDirFile = new File(sdcardBackupDir, backupFileName);
			if (!filesDirFile.exists()) {
				try {
					FileHelper.copyFile(sdcardBackupFileOld, filesDirFile);
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}						
		}
		
		// 处理备份文件, only when the live file is missing (a new install)
		if (sdcardBackupDir.exists() && !new File(filesDir, filename).exists()) {
			// 创建目标目录文件夹
			try {
				FileHelper.createDirectory(filesDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			File desFile = new File(filesDir, filename);			
			try {
				FileHelper.copyFile(new File(sdcardBackupDir, backupFileName), desFile);
			} catch (Exception e) {
				e.printStackTrace();				
			}
		}
	}
}
