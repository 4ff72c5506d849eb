/*
 * Shared constants plus one helper that builds and creates a download directory. The local
 * prefixes name in-app operations reached through URLs, and the share keys build their query
 * strings. getDowloadDir is the only method; the rest is fixed values.
 */
package com.telvolio.webapp.commons;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.telvolio.knhmkii.R;

import java.io.File;

public class Constants {
	public static final int QRCODE_REQUEST_CODE=1000;






	/**
	 * Each operation prefix starts with INTERCEPT_URL and ends in "?", so query parameters can be
	 * appended to it directly.
	 */
	public static final String QRCODER_OPERATE = "http://local/qrcoder?";
	public static final String AUDIO_OPERATE = "http://local/audio?";
	public static final String SHARE_OPERATE = "http://local/share?";
    public static final String LOGIN_OPERATE = "http://local/login?";


    /**
     * Each share key already ends in "=", so a value is concatenated straight after it, for
     * example SHARE_TITLE + value.
     */
    public static final String SHARE_TITLE = "title=";
    public static final String SHARE_CONTENT = "content=";
    public static final String SHARE_TARGETURL = "targeturl=";

    public static final String SHARE_imageurl = "imageurl=";
	public static final String INTERCEPT_URL = "http://local/";
	public static final String URL_PARAM = "url";
	public static final String TITLE_PARAM = "titleText";


	


	
	
	  /**
	   * TIPS and END_TIPS are private and used only to wrap a URL into the two help sentences
	   * below.
	   */
	  private static final String TIPS = "请移步官方网站 ";
	    private static final String END_TIPS = ", 查看相关说明.";
	    public static final String TENCENT_OPEN_URL = TIPS + "http://wiki.connect.qq.com/android_sdk使用说明"
	            + END_TIPS;
	    public static final String PERMISSION_URL = TIPS + "http://wiki.connect.qq.com/openapi权限申请"
	            + END_TIPS;
	    public static final String DESCRIPTOR = "com.umeng.login";
	    public static final String SOCIAL_TITLE = "友盟社会化组件帮助应用快速整合分享功能";
	    public static final String SOCIAL_LINK = "http://www.umeng.com/social";
	    public static final String SOCIAL_CONTENT = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，为开发者提供坚实的基础服务："
	            + "（一）支持各大主流社交平台，"
	            + "（二）支持图片、文字、gif动图、音频、视频；@好友，关注官方微博等功能"
	            + "（三）提供详尽的后台用户社交行为分析。" + SOCIAL_LINK;
	    public static final String SOCIAL_IMAGE = "http://www.umeng.com/images/pic/banner_module_social.png";

	    /**
	     * Returns "" when external storage is not mounted, so callers must handle an empty path.
	     * Otherwise it returns the absolute path and creates any missing directories along it.
	     */
	    public static String getDowloadDir(Context context)
	    {
	        String dowloadDir = "";
	        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	        {
	            String upath = context.getResources().getString(R.string.download_path);
	            // TextUtils.isEmpty is true for both null and "". An empty download_path resource
	            // gives <external root>/<package name>/DownLoad; a value such as "files" gives
	            // <external root>/files.
	            if (TextUtils.isEmpty(upath))
	            {
	                dowloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName() + File.separator
	                        + "DownLoad";
	            }
	            else
	            {
	                dowloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + upath;
	            }

	            // The directory is created only when missing, so repeated calls reuse it.
	            File dowloadFile = new File(dowloadDir);
	            if (!dowloadFile.exists())
	            {
	                dowloadFile.mkdirs();
	            }
	        }
	        return dowloadDir;
	    }

	    public static final String IS_FIRST_LOAD="isFirstLoad";

		public static final String START_AD="startad";
		public static final String SIDE_AD="sidead";

		public static final String AD="ad";

		public static final String ADV_OBJECT = "advObject";
		public static final String ADV_TIME_KEY="advTime";
		public static final String ADV_NAME_KEY="advName";
		public static final String PUSH_MESSAGE="pushMessage";
}
