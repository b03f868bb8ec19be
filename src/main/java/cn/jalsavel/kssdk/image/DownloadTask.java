/*
 * Downloads url into dir on a background thread, naming the file after the URL's last path
 * segment. It skips the download if that file already exists, deletes it if the download throws,
 * and returns an empty string in every case.
 */
package cn.jalsavel.kssdk.image;

import android.content.Context;
import android.os.AsyncTask;

import cn.jalsavel.core.SdkManager;
import cn.jalsavel.util.FileUtils;

import java.io.File;

public class DownloadTask extends AsyncTask<String, Integer, String> {
	
	private Context context;
	
	private String url;
	
	private String dir;
	
	public DownloadTask(Context context,String url,String dir) {
		
		this.context = context;
		this.url = url;
		this.dir = dir;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		return downloadFile(params);
	}

	protected String downloadFile(String... params) {
		
		File tempFile;
		String tempName = url.substring(url.lastIndexOf("/") + 1);
		// dir is joined by plain concatenation, so it needs a trailing separator.
		tempFile = new File(dir + tempName);
		try {
			if(tempFile.exists()){
				//已存在则不再下载
				return "";	
			}
			SdkManager.getInstance(context).downloadFile(url, dir, tempName);
		} catch (Throwable e) {
			FileUtils.delete(tempFile);//下载异常则删除文件
		}
		return "";
	}
}
