package com.tellano.manager;

import java.io.File;

/**
 * 数据自动备份管理器接口<br>
 * 存档备份和恢复的工作主线程和回调接口在SDK内部调用，不是在主线程中
 * 
 *
 */
public interface BackupManager {
	
    /**
     * 请求备份方法，当调用该方法后，Sdk会创建临时备份根目录，将所有备份目录都复制到根目录下，之后将该目录压缩为zip文件<br>
     * 如果回调中包含错误信息<code>tempDir</code>目录会被删除，<code>compressedFile</code>文件也应该清理<br>
     * 此回调为SDK工作线程回调，不在UI主线程，请注意。
     *
     * @param sourceFile	待备份的存档文件
     * @param backupDir	备份目录
     * @param backupFileName	备份文件名
     */
    public void onBackup(File sourceFile, File backupDir, String backupFileName);

    /**
     * 恢复存档方法，当调用该方法后，Sdk会清理本地对应目录，将远程zip文件解压到相应位置。<br>
     * 此回调为SDK工作线程回调，不在UI主线程，请注意。
     *
     * @param backupDir	备份目录
     * @param targetDir	待恢复的目标路径
     * @param fileName	存档文件名
     */
    public void onRestore(File backupDir, File targetDir, String fileName);

}
