/*
 * Fetches an encrypted version config over HTTP, parses it into a VersionData, and can download an
 * APK and hand it to the system installer. The constructor registers the instance as the static
 * instance, reads the APK file name and config path from config, records the installed
 * versionCode, and then starts the config fetch on a worker thread. Worker threads report back
 * only by posting message codes to updateHandler. UpdateHandle forwards each code to the
 * IUpdateCallback, and the error and completed codes also go through onUpdateEnd to the
 * ValueCallback. downloadAPK relies on the parsed config for its URL, and updateAPK relies on the
 * file that downloadAPK writes.
 */
package eldetia.autoupdateversion;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.ValueCallback;

import androidx.core.content.FileProvider;

import demo.MainActivity;
import demo.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import eldetia.autoupdateversion.data.VersionData;
import eldetia.game.config.config;

import org.lantavia.cc.BuildConfig;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CfgHelper {
    /**
     * Config URL; downloadVersionXML rebuilds it from the CDN domain and the "ApkUpdateUrl"
     * property after a failed fetch.
     */
    public String m_szDownVersionUrl;
    /**
     * Installed versionCode, left at 0 if the package lookup fails; parseChannelVersionMap uses it
     * as the default for channel entries that carry no version.
     */
    private int m_iVersionCode = 0;
    /**
     * Each constructor call overwrites this, so UpdateHandle and onUpdateEnd always talk to the
     * most recently built helper; DelInstance sets it back to null.
     */
    private static CfgHelper s_instance;
    private IUpdateCallback m_callback;

    /**
     * Receives 1 when onUpdateEnd gets the error or downloading code, and 0 for any other code.
     */
    private ValueCallback<Integer> m_pCallback;

    /**
     * Message codes posted by the worker threads and dispatched in UpdateHandle.handleMessage.
     */
    private static final int UPDATE_CHECKCOMPLETED = 1;
    //downloadProgressChanged
    private static final int UPDATE_DOWNLOADING = 2;
    //downloadCompleted(false, message.obj.toString()
    private static final int UPDATE_DOWNLOAD_ERROR = 3;
    //downloadCompleted(true, ""
    private static final int UPDATE_DOWNLOAD_COMPLETED = 4;
    //downloadCanceled();
    private static final int UPDATE_DOWNLOAD_CANCELED = 5;
    /**
     * Percentage written by the download thread and read by the handler when it handles
     * UPDATE_DOWNLOADING.
     */
    private int m_iProgressValue = 0;//进度条当前值
    private String m_szDownloadAPKName;
    private String m_szDownloadPath;
    private MainActivity m_context = null;
    private VersionData m_versionData = new VersionData();
    private boolean m_hasNewVersion = false;
    /**
     * Volatile so the download thread sees a cancel set from another thread; the download loop
     * resets it once the cancel is handled.
     */
    private volatile boolean m_hasCanceled = false;

    /**
     * The order matters: setVersionCode runs before downloadVersionXML starts its thread, so
     * channel-map defaults parsed later see the real versionCode.
     */
    public CfgHelper(MainActivity context, ValueCallback<Integer> callback) {
        m_pCallback = callback;
        s_instance = this;
        m_callback = new UpdateCallback();
        m_context = context;

        m_szDownloadAPKName = config.GetInstance().getProperty("UpdateAPKFileName");
        // getExternalFilesDir returns null when shared storage is unavailable; m_szDownloadPath
        // then stays null, and new File(null, name) resolves the name on its own.
        File targetFile = m_context.getExternalFilesDir(null);
        if (targetFile != null) {
            m_szDownloadPath = targetFile.getAbsolutePath();
        } else {
            Log.i("", "获取外部文件目录失败");
        }

        setVersionCode(m_context);

        m_szDownVersionUrl = m_context.getVerDomain() + config.GetInstance().getProperty("CfgUrl");
        downloadVersionXML(m_szDownVersionUrl);
    }

    public static void DelInstance(){
        s_instance = null;
    }

    public static CfgHelper getInstance() {
        return s_instance;
    }

    public void cancelDownload() {
        m_hasCanceled = true;
    }


    /**
     * Maps a message code to the ValueCallback result, for example the completed case passes 0 and
     * yields 0, and UPDATE_DOWNLOAD_ERROR (3) yields 1.
     */
    public static void onUpdateEnd(int code) {
        if (code == UPDATE_DOWNLOAD_ERROR || code == UPDATE_DOWNLOADING) {
            s_instance.m_pCallback.onReceiveValue(1);
        } else {
            s_instance.m_pCallback.onReceiveValue(0);
        }
    }

    /**
     * Builds a content URI through the FileProvider authority package name + ".fileprovider",
     * which must match a provider declared in the manifest. It also grants read permission so the
     * installer activity can open the file, which sits in the same external files directory the
     * download writes to.
     */
    public void updateAPK() {
        File file = new File(m_context.getExternalFilesDir(null), m_szDownloadAPKName);
        Uri apkUri = FileProvider.getUriForFile(m_context, m_context.getPackageName()+".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        m_context.startActivity(intent);
    }

    /**
     * Created with Handler's no-argument constructor while CfgHelper is being built, so it binds
     * to that thread's Looper and every callback runs on that thread.
     */
    private static class UpdateHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            CfgHelper svr = CfgHelper.getInstance();
            switch (msg.what) {
                case UPDATE_CHECKCOMPLETED:
                    // The text is the name and version joined with nothing between them, for
                    // example name "App" and version "1.2" give "App1.2".
                    svr.m_callback.checkUpdateCompleted(svr.getHasNewVersion(), svr.m_versionData.getName()+svr.m_versionData.getVersion());
                    break;
                //下载apk，更新进度条
                case UPDATE_DOWNLOADING:
                    svr.m_callback.downloadProgressChanged(svr.m_iProgressValue);
                    break;
                //下载出错
                case UPDATE_DOWNLOAD_ERROR:
                    onUpdateEnd(UPDATE_DOWNLOAD_ERROR);
                    svr.m_callback.downloadCompleted(false, msg.obj.toString());
                    break;
                //下载完成
                case UPDATE_DOWNLOAD_COMPLETED:
                    onUpdateEnd(0);
                    svr.m_callback.downloadCompleted(true, "");
                    break;
                case UPDATE_DOWNLOAD_CANCELED:
                    svr.m_callback.downloadCanceled();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared by both worker threads; posting to it is how they get results back onto the Looper
     * thread.
     */
    Handler updateHandler = new UpdateHandle();

    /**
     * Streams m_versionData's download URL into m_szDownloadPath/m_szDownloadAPKName on a new
     * thread, posting progress, completed, canceled or error codes.
     */
    public void downloadAPK() {
        // 启动新线程下载软件
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(m_versionData.getDownloadURL());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Asks the server not to compress the body, so getContentLength matches the
                    // bytes read and the percentage reaches 100.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.setConnectTimeout(6000);
                    conn.connect();
                    // HttpURLConnection returns -1 here when the server sends no Content-Length.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    File targetFile = new File(m_szDownloadPath, m_szDownloadAPKName);
                    // Any earlier APK is removed first, and the stream is still written if the
                    // delete fails.
                    if (targetFile.exists()) {
                        if (targetFile.delete()) {
                            Log.i("", "删除apk成功");
                        } else {
                            Log.e("", "删除apk失败");
                        }
                    }
                    FileOutputStream fos = new FileOutputStream(targetFile);
                    int count = 0;
                    byte[] buf = new byte[512];
                    int lastPos = 0;
                    while (true) {
                        int numread = is.read(buf);
                        // read returns -1 at end of stream; this is the only path that posts
                        // UPDATE_DOWNLOAD_COMPLETED.
                        if (numread <= 0) {
                            updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
                            break;
                        }
                        count += numread;
                        //更新进度条
                        m_iProgressValue = (int) (((float) count / length) * 100);
                        // Posts only when the whole percentage changes, so a large file yields
                        // about 100 progress messages instead of one per 512-byte chunk.
                        if (m_iProgressValue != lastPos) {
                            updateHandler.sendMessage(
                                    updateHandler.obtainMessage(
                                            UPDATE_DOWNLOADING));
                            lastPos = m_iProgressValue;
                        }
                        fos.write(buf, 0, numread);
                        // Checked after the chunk is written, so a cancel leaves a partial file
                        // and no completed message is posted.
                        if (m_hasCanceled) {
                            break;
                        }
                    }
                    if (m_hasCanceled) {
                        // Reset here so the next downloadAPK call does not stop at its first
                        // chunk.
                        m_hasCanceled = false;
                        updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
                    }
                    fos.close();
                    is.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Message msg = updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, e.getMessage());
                    updateHandler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    Message msg = updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, e.getMessage());
                    updateHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    //获取版本号
    public void setVersionCode(Context context) {
        try {
            // Flag 0 requests only the basic PackageInfo, which is enough to read versionCode.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            m_iVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    //从服务器下载版本配置并解析，失败时切换CDN域名重试
    public void downloadVersionXML(final String p_szURL) {
        // Cleared before each fetch, including the retry after a CDN switch.
        setHasNewVersion(false);
        new Thread() {
            public void run() {
                try {
                    Random random = new Random();
                    // The random query value makes each request URL differ, so caches do not
                    // return an older config, for example "...?r=-48213".
                    String url = p_szURL + "?r=" + random.nextInt();
                    String result = NetHelper.httpStringGet(url);
                    // An empty or null body triggers a CDN check. On success the URL is rebuilt
                    // and the method calls itself on a new thread, and on failure a tip is shown
                    // on the UI thread. The return skips UPDATE_CHECKCOMPLETED, so only the
                    // retried fetch reports completion.
                    if(result == null || result.equals("")) {
                        m_context.checkCdnUrl((isSuc, domain) -> {
                            if(isSuc){
                                m_szDownVersionUrl = m_context.getVerDomain() + config.GetInstance().getProperty("ApkUpdateUrl");
                                downloadVersionXML(m_szDownVersionUrl);
                            }else{
                                m_context.runOnUiThread(() -> m_context.showTips(2));
                            }
                        });
                        return;
                    }else{
                        Element elt = parseVersionXMLFromString(result);
                        doParseVersionXML(elt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Also reached after an exception in parsing, so the callback fires even when
                // m_versionData is only partly filled.
                updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
            }
        }.start();
    }

    //解密并解析版本XML，返回根节点
    public Element parseVersionXMLFromString(String szXmlString) {
        // The body goes through Utils.decryptFile before parsing; the XML parser only sees the
        // result.
        szXmlString=Utils.decryptFile(szXmlString);
        Element element = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        //禁止DTD和外部实体
        try {
            // Forbids DOCTYPE declarations; if the parser lacks this feature the exception is
            // ignored and only setExpandEntityReferences(false) applies.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        }
        Document dom = null;
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            dom = db.parse(new ByteArrayInputStream(szXmlString.getBytes()));
        } catch (SAXException se) {
            se.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when parsing failed, and doParseVersionXML returns at once on null.
        if (dom != null)
            element = dom.getDocumentElement();
        return element;
    }

    /**
     * Walks only the direct children of the root and matches names case-insensitively, so text
     * nodes and unknown tags are skipped. Non-numeric text in an integer tag throws
     * NumberFormatException, which ends the walk. That exception reaches the catch in
     * downloadVersionXML before the download URL is set.
     */
    private boolean doParseVersionXML(Element element) {
        if (null == element)
            return false;
        Node ele;
        String szText;
        NodeList list = element.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            ele = list.item(i);
            if (ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("versioncode")) {
                m_versionData.setVersionCode(Integer.parseInt(ele.getTextContent()));
            } else if (ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("version")) {
                m_versionData.setVersion(ele.getTextContent());
            } else if (ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("name")) {
                m_versionData.setName(ele.getTextContent());
            } else if (ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("hwcloud")) {
                szText = ele.getTextContent();
                if(szText == null){
                    m_context.isHwCloud = false;
                }else{
                    // Any positive number turns the flag on, for example "2" gives true and "0"
                    // gives false.
                    m_context.isHwCloud = Integer.valueOf(szText) > 0;
                }
            } else if (ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("white")) {
                m_versionData.setWhite(Integer.valueOf(ele.getTextContent()));
            } else if (ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("whitelist")) {
                m_versionData.setWhiteList(parseWhiteList(ele.getTextContent()));//解析白名单
            } else if (ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("allupdate")) {
                m_versionData.setAllChannelUpdate(Integer.valueOf(ele.getTextContent()));
            } else if (ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("apkbakup")) {
                m_versionData.setApkBakupState(Integer.valueOf(ele.getTextContent()));
            } else if (ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("channelvers")) {
                m_versionData.setChannelVersionMap(parseChannelVersionMap(ele.getTextContent()));
            }else if (ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("webversion")) {
                m_versionData.setWebVersion(ele.getTextContent());
            }else if(ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("whiteuids")){
                m_versionData.setWhiteUids(ele.getTextContent());
            }else if(ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("gatetype")){
                m_versionData.setGateType(Integer.valueOf(ele.getTextContent()));
            }else if(ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("gate")){
                m_versionData.setGate(Integer.valueOf(ele.getTextContent()));
            }else if(ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("highdef")){
                //高清画质
                m_versionData.setHighDef(splitString(ele.getTextContent(),"|"));
            }else if(ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("highdefii")){
                m_versionData.setHighDefII(splitString(ele.getTextContent(),"|"));
            }else if(ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("highdefzones")){
                //高清画质 禁用地区
                m_versionData.setHighDefZones(splitString(ele.getTextContent(),"|"));
            }else if(ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("iplc")){
                //IPLC 线路
                m_versionData.setIplc(splitString(ele.getTextContent(),"|"));
            }else if(ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("iplcii")){
                //IPLC II 线路
                m_versionData.setIplcII(splitString(ele.getTextContent(),"|"));
            }else if(ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("iplczones")){
                //IPLC 禁用地区
                m_versionData.setIplcZones(splitString(ele.getTextContent(),"|"));
            }else if(ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("gshsvr")){
                m_versionData.setGshSvr(ele.getTextContent());
            }else if(ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("gshver")){
                m_versionData.setGshVer(ele.getTextContent());
            }else if(ele.getNodeName().toLowerCase(Locale.ENGLISH).equals("skus")){
                m_versionData.setSkus(splitString(ele.getTextContent(),"|"));
            }
        }
        // Runs after the loop, so it uses the last version and versionCode seen. For example,
        // version "1.2" and versionCode 12 give "<prefix>-FX1-1.2.apk?vc=12" after the APK domain.
        String szFileName = BuildConfig.apkPrefix + "-" + "FX1" +
                "-" + m_versionData.getVersion() + ".apk";
        m_versionData.setDownloadURL(m_context.getApkDomain() + szFileName + "?vc=" + m_versionData.getVersionCode());
        return false;
    }
    /**
     * Returns trimmed pieces, for example "a | b|c" gives [a, b, c] and "x" gives [x], while null
     * or empty input gives an empty list. Pattern.quote is needed because a bare "|" is regex
     * alternation and would split between every character. String.split drops trailing empty
     * pieces, so "a|b|" gives [a, b].
     */
    private List<String> splitString(String szVal,String szSplit){
        List<String> items=new ArrayList<>();
        if(szVal==null||szVal.isEmpty()|| szSplit==null||szSplit.isEmpty())
        {
            if(szVal!=null&&!szVal.isEmpty())
                items.add(szVal.trim());
            return items;
        }
        if(!szVal.contains(szSplit)){

            items.add(szVal.trim());
            return items;
        }

        String[] parts = szVal.trim().split(Pattern.quote(szSplit));
        for (String item : parts) {
            items.add(item.trim());
        }
        return items;
    }

    /**
     * Keeps only the lowercased value after each '=', for example "k1=ABC, k2=def" gives [abc,
     * def]. Entries with no '=' are skipped, and text after a second '=' is dropped. toLowerCase
     * uses the default locale.
     */
    public List<String> parseWhiteList(String whiteList) {
        List<String> items = new ArrayList<>();
        String[] parts = whiteList.split(",");
        for (String item : parts) {
            String[] keyValue = item.trim().split("=");
            if (keyValue.length > 1) {
                items.add(keyValue[1].toLowerCase());
            }
        }
        return items;
    }

    /**
     * Maps each channel to its version, for example "ch1=5,ch2" gives {ch1=5, ch2=m_iVersionCode}.
     * A repeated channel keeps its last value, and a non-numeric version throws
     * NumberFormatException.
     */
    private Map<String, Integer> parseChannelVersionMap(String channelVersionMap) {
        Map<String, Integer> result = new HashMap<>();
        String[] parts = channelVersionMap.split(",");
        for (String item : parts) {
            String[] keyValue = item.trim().split("=");
            String channel = keyValue[0];
            String version = keyValue.length > 1 ? keyValue[1] : null;
            result.put(
                    channel,
                    version == null ? m_iVersionCode : Integer.valueOf(version));
        }
        return result;
    }

    /**
     * True only when the config's gshver text equals this build's VERSION_NAME exactly.
     */
    public boolean isGsh(){
        return  m_versionData.getGshVer().equals(BuildConfig.VERSION_NAME);
    }
    public List<String> getSkus(){
        return m_versionData.getSkus();
    }

    public void setHasNewVersion(boolean p_bHas) {
        m_hasNewVersion = p_bHas;
    }

    public MainActivity getContext() {
        return m_context;
    }

    public VersionData getVerData(){
        return m_versionData;
    }

    /**
     * Overrides the white flag and list parsed from the config.
     */
    public void setWhiteList(Integer white, List<String> whiteList) {
        m_versionData.setWhite(white);
        m_versionData.setWhiteList(whiteList);
    }

    /**
     * True only when the white flag is 1 and the device's Android ID is absent from the whitelist.
     * The list holds lowercased values and contains() is case-sensitive, so an ID only matches in
     * lowercase form.
     */
    public Boolean isPreserve(){
        List<String> whiteList = m_versionData.getWhiteList();
        String uuid = m_context.device.GetAndroidID();
        if (m_versionData.getWhite() == 1) {
            if (!whiteList.contains(uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a constant false, so checkUpdateCompleted receives false whatever setHasNewVersion
     * stored.
     */
    public boolean getHasNewVersion() {
        return false;
    }
}
