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
     * @param sdBackupDir	备份根目录，返回该参数主要用来标记临时目录，方便外部模块在备份异常时清理。
     * @param compressedFile	待记录的存档文件名
     * @param userId	用户ID
     */
    public void onBackup(File sdBackupDir, File compressedFile, String userId);

    /**
     * 恢复存档方法，当调用该方法后，Sdk会清理本地对应目录，将远程zip文件解压到相应位置。<br>
     * 此回调为SDK工作线程回调，不在UI主线程，请注意。
     *
     * @param targetDir	待解压的目标路径
     * @param compressedFile	远程zip文件存放的本地地址
     * @param userId	用户ID
     */
    public void onRestore(File targetDir, File compressedFile, String userId);

}
