/*
 * Holds framework-wide settings in one shared instance, created on first use: debug flag, cache
 * directory, request timeout, database key, TLS trust manager, HTTP executor and image loader.
 * Callers reach it through getInstance or withContext and tune it with setters that return the
 * same instance, so calls can be chained. Other classes read from it; DataBaseHelper takes its
 * database key from getKey. The HTTP executor and image loader are built on the first get when
 * none is set, so a custom executor should be set before any caller fetches the default.
 */
package com.solsabex.framework.config;

import android.content.Context;

import com.solsabex.framework.imageloader.ULImageLoader;
import com.solsabex.framework.imageloader.base.ILoader;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.executor.UrlConnectionHttpExecutor;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class FrameworkConfig {

	private String tag;

	private boolean debug = false;

	private File cacheDir;
	
	private FrameworkConfig() {
		
	}

	/**
	 * Does nothing with the context, so withContext currently returns the same object getInstance
	 * does.
	 */
	private void setup(Context context) {

	}
	/**
	 * 请求超时时间
	 */
	private int timeout = 30;

	/**
	 * 数据库加密密钥
	 */
	private String key = "YOUR_DATABASE_KEY";
	/**
	 * 网络请求证书管理器
	 */
	private X509TrustManager trustManager = defaultTrustManager();

	/**
	 * Initializing the factory with a null KeyStore makes it use the platform's default trust
	 * store; the first X509TrustManager it offers is returned, and a security error or no X509
	 * manager at all becomes an IllegalStateException.
	 */
	private static X509TrustManager defaultTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("No default X509TrustManager", e);
		}
		throw new IllegalStateException("No default X509TrustManager");
	}
	
	private HttpExecutor httpExecutor = null;
	private ILoader imageLoader = null;

	/**
	 * Set by the first getInstance call and never replaced afterwards.
	 */
	private static FrameworkConfig instance;

    /**
     * 通过 context 初始化 FrameworkConfig
     *
     * @param context
     * @return
     */
    public static FrameworkConfig withContext(Context context) {
        FrameworkConfig config = FrameworkConfig.getInstance();
		config.setup(context);
        return config;
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static FrameworkConfig getInstance() {
        if (instance == null) {
            instance = new FrameworkConfig();
        }

        return instance;
    }


    public String getKey() {
        return key;
    }

    /**
     * 设置是否为调试模式
     *
     * @param debug
     * @return
     */
    public FrameworkConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public FrameworkConfig setCacheDir(File file) {
    	this.cacheDir = file;
    	return this;
    }

    /**
     * 返回是否为调试模式
     *
     * @return
     */
    public boolean isDebug() {

        return debug;
    }

    /**
     * Http 请求的实现，如果使用自定义实现，在调用方法前，先调用 setHttpExecutor()
     *
     * @return
     */
    public HttpExecutor getHttpExecutor() {
        // Falls back to the HttpURLConnection-based executor; once created it is kept, so later
        // calls return the same object.
        if (httpExecutor == null) {
            httpExecutor = new UrlConnectionHttpExecutor();
        }
        return httpExecutor;
    }

    public ILoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ULImageLoader();
        }
        return imageLoader;
    }

    /**
     * 设置 Http 请求的实现
     *
     * @param executor
     * @return
     */
    public FrameworkConfig setHttpExecutor(HttpExecutor executor) {
        httpExecutor = executor;

        return FrameworkConfig.this;
    }

    /**
     * 请求超时时间
     *
     * @return
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * 获取Tag名称
     *
     * @return
     */
    public String getTag() {
        return tag;
    }

    /**
     * 返回网络请求证书管理器 X509TrustManager
     *
     * @return
     */
    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    public File getCacheDir() {
    	// Returns null when setCacheDir has never been called or was given null.
    	if (cacheDir != null) {
    		return cacheDir;
    	} 
    	return null;
    }

}
