/*
 * Holds static settings shared across the process together with an index of asset names. Mime
 * type, encoding and remote base address each have a getter and setter, and the command addresses
 * are built by adding a suffix to SCHEMA_HEAD. readFileList fills a set of names from a list file
 * in assets, so assetsExists can answer without opening any asset, and a counter tracks replaced
 * files. All state is static, so every caller shares it and changes last for the life of the
 * process.
 */
package com.prilelor.plugin.web;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class JSBridgeUtil {
	public JSBridgeUtil() {

    }

    /**
     * 配置文件版本号，格式 yyyy.MM.dd
     */
    private static String m_version = "2020.12.03";
    /**
     * 分隔符：主URL和请求文件名称间的分隔
     */
    public static final String SCHEMA_HEAD = "https://center.sdk.example/yy/";
    /**
     * 文件列表存储名称
     */
    private static String m_listFileName = "assetsList.txt";
    /**
     * 文件Mime类型
     */
    private static String m_mimeType = "arraybuffer";
    /**
     * 设置页面Mime类型命令
     */
    public static final String EDIT_MIME = SCHEMA_HEAD + "mimeType/";
    /**
     * 请求文件编码模式
     */
    private static String m_encoding = "utf-8";
    /**
     * 设置编码类型命令
     */
    public static final String EDIT_ENCODING = SCHEMA_HEAD + "encoding/";
    /**
     * CDN主地址路径
     */
    private static String m_cdn_host = "https://cdn.sdk.example/prod/week_1/";
    /**
     * 设置远程基地址命令
     */
    public static final String EDIT_HOST = SCHEMA_HEAD + "host/";
    /**
     * 获取HTML配置文件版本号命令
     */
    public static final String BRIDGE_VERSION = SCHEMA_HEAD + "version";
    /**
     * 开启全远程加载模式命令
     */
    public static final String OPEN_LOAD = SCHEMA_HEAD + "open_load";
    /**
     * 关闭全远程加载模式
     */
    public static final String CLOSE_LOAD = SCHEMA_HEAD + "close_load";
    /**
     * Asset文件列表
     */
    private static HashMap<String, Boolean> m_assetNames = new HashMap<String, Boolean>();
    /**
     * Starts at zero and is only ever raised by addReplaceNum. Nothing in this class resets it.
     */
    private static int m_replaceNum = 0;
    /**
     * Public flag with no accessor, so callers change it directly. It starts as true.
     */
    public static boolean enableLoad = true;



    /**
     * 获取配置文件版本号
     * @return 版本号
     */
    public static String getVersion(){
        return m_version;
    }
    /**
     * 获取Mime类型
     * @return Mime类型
     */
    public static String getMimeType(){
        return m_mimeType;
    }
    /**
     * 设置页面Mime类型
     * @param mime 页面Mime类型
     */
    public static void setMimeType(String mime){
        m_mimeType = mime;
    }
    /**
     * 获取编码模式
     * @return 编码模式
     */
    public static String getEncoding(){
        return m_encoding;
    }
    /**
     * 设置编码模式
     * @param enc 编码模式
     */
    public static void setEncoding(String enc){
        m_encoding = enc;
    }
    /**
     * 获取远程基地址
     * @return 远程基地址(CDN)
     */
    public static String getHost(){
        return m_cdn_host;
    }
    /**
     * 修改远程资源基地址
     * @param host 远程资源基地址
     */
    public static void setHost(String host){
        m_cdn_host = host;
    }

    /**
     * 读取文件列表
     * @param am Asset资源管理器
     */
    public static void readFileList(AssetManager am) {
        try {
            // 读取
            InputStream is = am.open(m_listFileName);
            // AssetManager.open throws instead of returning null for a missing file. A missing
            // list therefore ends in the catch below and leaves the set unchanged.
            if(null == is) return;
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            // Each line is stored as one asset path, exactly as read, including any spaces.
            // Repeated lines collapse into one key, and a second call adds to the names already
            // loaded. For example, the lines a, b, a give getLocalFileNum 2.
            while (( line = br.readLine())!=null) {
                m_assetNames.put(line, true);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断Asset文件是否存在
     * @param filename Asset中的文件路径
     * @return 如果存在返回True，否则返回False
     */
    public static Boolean assetsExists(String filename) {
        if(null == m_assetNames)return false;
        // Matching is exact and case-sensitive. Before readFileList has run, this returns false
        // for every name.
        return m_assetNames.containsKey(filename);
    }

    /**
     * 读取文件列表的实际数据数量
     * @return 文件数量
     */
    public static int getLocalFileNum() {
        if(null == m_assetNames) return 0;
        // Counts distinct listed names, not the lines in the file.
        return m_assetNames.size();
    }
    /**
     * 替换文件计数加一
     */
    public static void addReplaceNum(){
        m_replaceNum++;
    }
    public static int getReplaceNum(){
        return m_replaceNum;
    }
}
