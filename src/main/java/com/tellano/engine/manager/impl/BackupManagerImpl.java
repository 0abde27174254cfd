/*
 * Copies files into and out of a backup directory and handles every exception by printing its
 * stack trace. onRestore first copies an older backup from the backup directory's parent into the
 * directory when the directory lacks it. It then restores into targetDir only when the live file
 * is absent.
 */
package com.tellano.engine.manager.impl;

import com.tellano.manager.BackupManager;
import com.tellano.utils.FileHelper;

import java.io.File;

public class BackupManagerImpl implements BackupManager {

	@Override
	public void onBackup(File sourceFile, File backupDir, String backupFileName) {
		File backupFile = new File(backupDir, backupFileName);
		
		try {
			FileHelper.copyFile(sourceFile, backupFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestore(File backupDir, File targetDir, String fileName) {
		// Only the two known file names map to a backup name, and the live and backup names
		// differ; for example, pt_example.db is restored from backup.db.
		String backupFileName = "";
		if ("pt_example.db".equals(fileName)) {
			backupFileName = "backup.db";
		}	
		else if ("SEVENGA_USERINFO.xml".equals(fileName)) {
			backupFileName = "backup.xml";
		}
		
		// 判断是否存在存于备份目录上一级(Tellano目录)的旧备份文件
		String oldBackupDir = backupDir.getParent();
		File oldBackupFile = new File(oldBackupDir, backupFileName);
		if (oldBackupFile.exists()) {
			File backupFile = new File(backupDir, backupFileName);
			if (!backupFile.exists()) {
				try {
					FileHelper.copyFile(oldBackupFile, backupFile);
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}						
		}
		
		// 处理备份文件, only when the live file is missing (a new install)
		if (backupDir.exists() && !new File(targetDir, fileName).exists()) {
			// 创建目标目录文件夹
			try {
				FileHelper.createDirectory(targetDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			File targetFile = new File(targetDir, fileName);			
			try {
				FileHelper.copyFile(new File(backupDir, backupFileName), targetFile);
			} catch (Exception e) {
				e.printStackTrace();				
			}
		}
	}
}
