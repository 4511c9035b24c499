package com.lanvelor.chat.ui.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoaderWrapper;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvelor.chat.lib.sdk.FNChat;
import com.lanvelor.chat.lib.sdk.path.PathManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 异步加载图片工具类
 */
@SuppressLint("NewApi")
public class FNImageLoader
{
	/*
	 * -----------------------------------------------------
	 * 
	 * STATIC FIELDS
	 * 
	 * -----------------------------------------------------
	 */
	/** 占用存储空间最大512M */
	private static final long MAX_CACHE_SIZE = 512 * 1024 * 1024;

	/**
	 * Bound to the main looper, so anything posted through it runs on the UI thread.
	 */
	final static Handler mHandler = new Handler(Looper.getMainLooper());
	
	/*
	 * -----------------------------------------------------
	 * 
	 * MEMBERS
	 * 
	 * -----------------------------------------------------
	 */
	private ImageLoader mImageLoader; // 通用
	
	/**
	 * Kept so getImageLoader can re-run init, load(String, ImageView) can look up its placeholder
	 * and loadSync can decode its fallback.
	 */
	private Context mContext;
	
	/*
	 * -----------------------------------------------------
	 * 
	 * CONSTRUCTORS
	 * 
	 * -----------------------------------------------------
	 */
	public FNImageLoader(Context context)
	{
		mContext = context;
		mImageLoader = ImageLoaderWrapper.create();
		init(context);
	}

	/*
	 * -----------------------------------------------------
	 * 
	 * PRIVATE METHODS
	 * 
	 * -----------------------------------------------------
	 */
	public static String byteToHex(byte[] bytes)
	{
		StringBuilder result = new StringBuilder();
		// A null array skips the loop and yields an empty string.
		for (int i = 0; bytes != null && i < bytes.length; i++)
		{
			// Masking with 0xff turns the signed byte into 0..255, and one-digit results get a
			// leading '0': 0x0A gives "a", written as "0a". Each byte yields two chars, so an MD5
			// digest gives 32.
			String hex = Integer.toHexString(bytes[i] & 0xff);
			if (hex.length() == 1)
			{
				result.append('0');
			}
			result.append(hex);
		}
		return result.toString();
	}

	private String getCacheDir()
	{
		// Same directory that getCachePath uses, with a trailing slash added.
		return ((PathManager)FNChat.get(PathManager.class)).getDir("image") + "/";
	}
	
	private String getCachePath(String imageCacheKey)
	{
		return ((PathManager)FNChat.get(PathManager.class)).getDir("image") + "/" + imageCacheKey;
	}
	
	/** 根据 key，生成图片缓存 key */
	final String getImageCacheKey(String[] cacheKeys)
	{
		String cacheKey = "";
		for (int i = 0; i < cacheKeys.length; i++)
		{
			String key = cacheKeys[i];
			// Null and blank entries both become the literal "null", so {"a", null, "b"} hashes
			// "anullb", and {"a", ""} and {"a", null} produce the same key.
			if (key == null || key.trim().length() <= 0)
			{
				key = "null";
			}
			cacheKey += key;
		}
		// md5 returns null if hashing fails, and the key is then null.
		cacheKey = md5(cacheKey);
		return cacheKey;
	}
	
	/** 判断是否存在缓存 */
	private boolean hasCache(String[] cacheKeys)
	{
		// Checks for a plain file named by the MD5 key in the image directory. The library's disk
		// cache names its own files differently.
		String imageCacheKey = getImageCacheKey(cacheKeys);
		String cachePath = getCachePath(imageCacheKey);
		File cacheFile = new File(cachePath);
		if (cacheFile.exists())
		{
			return true;
		}
		return false;
	}
	
	private void init(Context context)
	{
		try
		{
			// The directory is created before the LRU disk cache is built over it.
			File cacheDir = new File(getCacheDir());
			if(!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
			try {
				// If this throws, the builder continues without the custom disk cache, so the
				// library's own default disk cache is used.
				builder.diskCache(new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), MAX_CACHE_SIZE));
			} catch (Throwable e) {
				e.printStackTrace();
			}
			ImageLoaderConfiguration config = builder.build();
			if (config == null) {
				config = ImageLoaderConfiguration.createDefault(context);
			}
			// Any failure here is only logged, so the loader stays uninitialised and the next
			// getImageLoader call runs init again.
			mImageLoader.init(config);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	private void load(String url, DisplayImageOptions options, ImageView imageView)
	{
		try
		{
			// Strip the http:// prefix from local scheme URIs
			if (url.startsWith("http://assets://") ||
				url.startsWith("http://file://") ||
				url.startsWith("http://drawable://")) {
				url = url.substring("http://".length());
			}
			getImageLoader().displayImage(url, imageView, options);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 * -----------------------------------------------------
	 * 
	 * PUBLIC METHODS
	 * 
	 * -----------------------------------------------------
	 */
	public static String md5(String s)
	{
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// getBytes() encodes with the platform default charset.
			messageDigest.update(s.getBytes());
			byte[] array = messageDigest.digest();
			return byteToHex(array);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached only when hashing failed.
		return null;
	}
	
	/**
	 * 清理图片缓存
	 */
	public void cleanCache()
	{
		getImageLoader().clearDiskCache();
	}
	
	/**
	 * 获取图片对象
	 */
	public Bitmap getImage(String imageCacheKey)
	{
		try
		{
			// A null or blank key, or a missing file, returns null. BitmapUtil gets 100 and 100 as
			// its size arguments.
			if (imageCacheKey != null && imageCacheKey.trim().length() > 0)
			{
				String cachePath = getCachePath(imageCacheKey);
				File cacheFile = new File(cachePath);
				if (cacheFile.exists())
				{
					return BitmapUtil.decodeBitmap(cachePath, 100, 100);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/** 获取图片加载器 */
	public ImageLoader getImageLoader()
	{
		if(mImageLoader == null){
			mImageLoader = ImageLoaderWrapper.create();
		}
		// Covers a failed init, whether in the constructor or on a previous call.
		if(!mImageLoader.isInited()) {
			init(mContext);
		}
		return mImageLoader;
	}
	
	/**
     * 加载网络图片，支持设置默认图片
     * @param uri 图片地址
     * @param defaultResId 默认图片
     * @param imageView 图片显示的容器
     */
	public void load(String uri, final int defaultResId, ImageView imageView)
    {
    	// The one resource serves as the loading, failure and empty-URI image.
    	// resetViewBeforeLoading clears the view's previous image first.
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultResId) // 加载时显示的图片
		.showImageOnFail(defaultResId) // 加载失败时显示的图片
		.showImageForEmptyUri(defaultResId) // Empty URI时显示的图片
		.cacheInMemory(true) // 内存缓存
		.cacheOnDisk(true) // Sd卡缓存
		.bitmapConfig(Bitmap.Config.RGB_565) // 图片的解码类型
		.resetViewBeforeLoading(true)
    	.build();
		
    	load(uri, options, imageView);
    }

    /**
     * 加载网络图片，支持设置默认图片
     * @param uri 图片地址
     * @param imageView 图片显示的容器
     */
	public void load(String uri, ImageView imageView)
    {
		try {
			String packageName = mContext.getPackageName();
			Resources resources = mContext.getResources();
			// getIdentifier returns 0 when the drawable is missing, and with 0 the options show no
			// placeholder.
			int defaultResId = resources.getIdentifier("fnchat_default_image", "drawable", packageName);
			
			// Strip the http:// prefix from local scheme URIs
			if (uri != null && (uri.startsWith("http://assets://") ||
				uri.startsWith("http://file://") ||
				uri.startsWith("http://drawable://"))) {
				uri = uri.substring("http://".length());
			}
			
			// Unlike load(String, int, ImageView), these options do not reset the view before
			// loading.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(defaultResId) // 加载时显示的图片
			.showImageOnFail(defaultResId) // 加载失败时显示的图片
			.showImageForEmptyUri(defaultResId) // Empty URI时显示的图片
			.cacheInMemory(true) // 内存缓存
			.cacheOnDisk(true) // Sd卡缓存
			.bitmapConfig(Bitmap.Config.RGB_565) // 图片的解码类型
			.build();
			
			getImageLoader().displayImage(uri, imageView, options);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
	
	/**
     * 加载网络图片，支持设置默认图片
     * @param uri 图片地址
     * @param defaultResId 默认图片
     * @param imageView 图片显示的容器
     */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void load(String uri, String imageCacheKey, int defaultResId, ImageView imageView)
    {
		try
		{
			// Strip the http:// prefix from local scheme URIs
			if (uri != null && (uri.startsWith("http://assets://") ||
				uri.startsWith("http://file://") ||
				uri.startsWith("http://drawable://"))) {
				uri = uri.substring("http://".length());
			}
			
			BitmapDrawable loaderDrawable = null;
			// The key is looked up in the library's disk cache, so it should be a URI that was
			// loaded before. That earlier picture then stands in while the new uri loads, e.g. an
			// old avatar URI shown until the new one arrives.
			File diskCache = getImageLoader().getDiskCache().get(imageCacheKey);
			if (diskCache != null) {
				try {
					Bitmap cachedBitmap = BitmapFactory.decodeFile(diskCache.getPath());
					loaderDrawable = cachedBitmap == null ? null : new BitmapDrawable(cachedBitmap);
				} catch (Exception e) {
					loaderDrawable = null;
				}
			}
			
	    	// A blank uri shows the cached drawable directly, or clears the view when there is
	    	// none.
	    	if (uri == null || uri.trim().length() <= 0) {
	    		imageView.setImageDrawable(loaderDrawable);
	    	} else {
			    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 内存缓存
				.cacheOnDisk(true) // Sd卡缓存
				.resetViewBeforeLoading(true)
		    	.bitmapConfig(Bitmap.Config.RGB_565); // 图片的解码类型
		    	// A cached bitmap takes priority over defaultResId for all three placeholder
		    	// slots.
		    	if (loaderDrawable != null) {
		    		builder.showImageOnLoading(loaderDrawable) // 加载时显示的图片
					.showImageOnFail(loaderDrawable) // 加载失败时显示的图片
					.showImageForEmptyUri(loaderDrawable); // Empty URI时显示的图片
		    	} else {
		    		builder.showImageOnLoading(defaultResId) // 加载时显示的图片
					.showImageOnFail(defaultResId) // 加载失败时显示的图片
					.showImageForEmptyUri(defaultResId); // Empty URI时显示的图片
		    	}
		    	DisplayImageOptions displayImageOptions = builder.build();
			    	
	    		getImageLoader().displayImage(uri, imageView, displayImageOptions);
	    	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
	
	/**
     * 加载网络图片，支持设置默认图片
     * @param urls 图片地址
     * @param imageView 图片显示的容器
     */
	public void load(String[] urls, int[] defaultResIds, int offsetX, int offsetY, ImageView imageView)
    {
		try
		{
			
			// A hit displays the file whose name is the MD5 of the joined URLs, as saveImage
			// writes it. A miss hands everything to a LoadImageTask on a fresh thread, so this
			// call returns at once.
			if (hasCache(urls)) {
				String imageCacheKey = getImageCacheKey(urls);
				loadFile(getCachePath(imageCacheKey), imageView);
			} else {
				new Thread(new LoadImageTask(this, urls, defaultResIds, offsetX, offsetY, imageView)).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * 加载网络图片，圆形
	 * @param uri 图片路径
	 * @param placeImage 占位图片
	 * @param imageView 图片加载到该imageview上
	 */
	public void loadCircleImage(final String uri, final int placeImage, final ImageView imageView) {
		// No border: a null colour and zero width.
		loadCircleImage(uri, placeImage, null, 0, imageView);
	}
	
	/**
	 * 加载网络图片，圆形
	 * @param uri 图片路径
	 * @param placeImage 占位图片
	 * @param borderColor 边界颜色
	 * @param borderWidth 边界宽度
	 * @param imageView 图片加载到该imageview上
	 */
	@SuppressLint("NewApi")
	public void loadCircleImage(final String uri, final int placeImage, final Integer borderColor, final float borderWidth, final ImageView imageView) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()//
				.showImageOnLoading(placeImage)//
				.showImageOnFail(placeImage)//
				.showImageForEmptyUri(placeImage)//
				.cacheInMemory(true) // 内存缓存
				.cacheOnDisk(true) // Sd卡缓存
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true);
		
		try {
			// If the displayer cannot be built, the image is still shown, just without the
			// circular shape.
			builder.displayer(new CircleBitmapDisplayer(borderColor, borderWidth));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		DisplayImageOptions options = builder.build();
		load(uri, options, imageView);
	}
	
	/**
     * 加载图片资源
     * @param id    图片id
     * @param imageView 图片显示的容器
     */
    public void loadDrawable(int id, ImageView imageView)
    {
    	try {
    		String imageUri = "drawable://" + id;
			getImageLoader().displayImage(imageUri, imageView);
    	} catch (Exception e) {
			e.printStackTrace();
    	}
    }
    
	/**
     * 加载图片
     * @param filePath 图片磁盘文件路径
     * @param imageView 图片显示的容器
     */
    public void loadFile(String filePath, ImageView imageView)
    {
    	try {
    		if (filePath == null || filePath.trim().length() == 0 || imageView == null) return;
    		getImageLoader().displayImage("file://" + filePath, imageView);
    	} catch (Exception e) {
			e.printStackTrace();
    	}
    }
    
    /**
	 * 加载网络图片，圆角
	 * @param uri 图片路径
	 * @param placeImage 占位图片
	 * @param cornerRadiusPixel 圆角的半径
	 * @param marginPixel 圆角的边界
	 * @param imageView 图片加载到该imageview上
	 */
	@SuppressLint("NewApi")
	public void loadRoundedImage(final String uri, final int placeImage, final int cornerRadiusPixel, final int marginPixel, final ImageView imageView) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()//
				.showImageOnLoading(placeImage)//
				.showImageOnFail(placeImage)//
				.showImageForEmptyUri(placeImage)//
				.cacheInMemory(true) // 内存缓存
				.cacheOnDisk(true) // Sd卡缓存
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true);
		
		try {
			// As with the circle variant, a failure here leaves the image shown with square
			// corners.
			builder.displayer(new RoundedBitmapDisplayer(cornerRadiusPixel, marginPixel));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		DisplayImageOptions options = builder.build();
		load(uri, options, imageView);
	}
	
	/**
	 * 加载网络图片，圆角
	 * @param uri 图片路径
	 * @param placeImage 占位图片
	 * @param cornerRadiusPixel 圆角的半径
	 * @param imageView 图片加载到该imageview上
	 */
	public void loadRoundedImage(final String uri, final int placeImage, final int cornerRadiusPixel, final ImageView imageView) {
		loadRoundedImage(uri, placeImage, cornerRadiusPixel, 0, imageView);
	}
	
	/**
	 * 加载网络图片，圆角（默认圆角半径为6， 无边界）
	 * @param uri 图片路径
	 * @param placeImage 占位图片
	 * @param imageView 图片加载到该imageview上
	 */
	public void loadRoundedImage(String uri, final int placeImage, final ImageView imageView) {
		// Radius 6 px and margin 0.
		loadRoundedImage(uri, placeImage, 6, imageView);
	}
	
	@SuppressLint("NewApi")
	public Bitmap loadSync(String uri, final int placeImage, final int width, final int height) {
		Bitmap bitmap = null;
		try {
			ImageSize targetSize = new ImageSize(width, height);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(placeImage).showImageOnFail(placeImage).showImageForEmptyUri(placeImage)
					.cacheInMemory(true) // 内存缓存
					.cacheOnDisk(true) // Sd卡缓存
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			
			// Strip the http:// prefix from local scheme URIs
			if (uri.startsWith("http://assets://") ||
				uri.startsWith("http://file://") ||
				uri.startsWith("http://drawable://")) {
				uri = uri.substring("http://".length());
			}
			
			bitmap = getImageLoader().loadImageSync(uri, targetSize, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(bitmap == null) {
			bitmap = BitmapUtil.getBitmapFromResourceId(mContext, placeImage);
		}
		return bitmap;
	}

    /** 保存图片缓存 */
	public void saveImage(Bitmap bitmap, String imageCacheKey)
	{
		// A null or empty bitmap or a blank key writes nothing.
		if ((bitmap == null || bitmap.getByteCount() <= 0) || imageCacheKey == null || imageCacheKey.trim().length() == 0) return;
		
		try
		{
			String cachePath = getCachePath(imageCacheKey);
			File cacheFile = new File(cachePath);
			if (cacheFile.exists()) {
				// Any existing file is removed so the new image replaces it.
				cacheFile.delete();
				cacheFile = new File(cachePath);
			}
			
			// The stream is closed even if compress throws; only an IOException is caught.
			try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
				// PNG is lossless, so the quality value 50 has no effect. The file is written
				// under the raw key, so getImage(key) reads it back and the multi-URL load finds
				// it when the key is the MD5 of the joined URLs.
				bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
				fos.flush();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
