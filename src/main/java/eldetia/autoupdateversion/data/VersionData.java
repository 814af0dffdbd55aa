/*
 * Mutable holder for version and update settings: a numeric version code, download URL, name and
 * version string, whitelist settings, a per-channel version map, gate and dungeon values, several
 * string lists and a list of SKUs. Each field has a plain getter and setter. The setters store the
 * given reference, and the getters return the stored list or map itself, so changes a caller makes
 * to a returned collection change this object's state.
 */
package eldetia.autoupdateversion.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionData {
    private int m_iVersionCode;
    /**
     * The download URL, name and version string start as null, unlike the other String fields,
     * which start as "".
     */
    private String m_szDownloadURL;
    private String m_szName;
    private String m_szVersion;
    /**
     * The boxed Integer fields start at 0, but their setters accept null, so callers that unbox
     * them must handle that case.
     */
    private Integer m_iWhite = 0;
    /**
     * The list, map and Integer fields are never null after construction unless a setter passes
     * null in.
     */
    private List<String> m_lWhiteList = new ArrayList<String>();
    private Integer m_iAllUpdate = 0;
    /**
     * Despite the flag-style name, this field is an Integer, read and written through
     * getApkBakupState and setApkBakupState.
     */
    private Integer m_bApkBakup = 0;
    private String m_webVersion = "";
    /**
     * Maps a channel id to that channel's version code; getChannelVersion reads it.
     */
    private Map<String, Integer> m_lChannelVersionMap = new HashMap<String, Integer>();
    private String m_szWhiteUids = "";
    private Integer m_iGateType = 0;
    private Integer m_iGate = 0;
    private Integer m_iDungeonType = 0;
    private List<String> m_lHighDef = new ArrayList<String>();
    private List<String> m_lHighDefII = new ArrayList<String>();
    private List<String> m_lHighDefZones = new ArrayList<String>();
    private List<String> m_lIplc = new ArrayList<String>();
    private List<String> m_lIplcII = new ArrayList<String>();
    private List<String> m_lIplcZones = new ArrayList<String>();
    private String m_szGshSvr = "";
    private String m_szGshVer = "";
    private List<String> m_lSkus = new ArrayList<String>();

    public int getVersionCode() {
        return this.m_iVersionCode;
    }

    public void setVersionCode(int value) {
        this.m_iVersionCode = value;
    }

    public String getName() {
        return this.m_szName;
    }

    public void setName(String value) {
        this.m_szName = value;
    }

    public String getDownloadURL() {
        return this.m_szDownloadURL;
    }

    public void setDownloadURL(String value) {
        this.m_szDownloadURL = value;
    }

    public String getVersion() {
        return this.m_szVersion;
    }

    public void setVersion(String value) {
        this.m_szVersion = value;
    }

    public Integer getWhite() {
        return this.m_iWhite;
    }

    public void setWhite(Integer value) {
        this.m_iWhite = value;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this object.
     */
    public List<String> getWhiteList() {
        return this.m_lWhiteList;
    }

    /**
     * Keeps the caller's list reference, and passing null replaces the empty default with null.
     */
    public void setWhiteList(List<String> value) {
        this.m_lWhiteList = value;
    }

    public Integer getAllUpdate() {
        return this.m_iAllUpdate;
    }

    /**
     * The setter is named setAllChannelUpdate but writes the same field that getAllUpdate returns.
     */
    public void setAllChannelUpdate(Integer value) {
        this.m_iAllUpdate = value;
    }

    public void setApkBakupState(Integer value) {
        this.m_bApkBakup = value;
    }

    public Integer getApkBakupState() {
        return this.m_bApkBakup;
    }

    public Map<String, Integer> getChannelVersionMap() {
        return this.m_lChannelVersionMap;
    }

    public Integer getChannelVersion(String channelId) {
        // A null channelId falls back to the overall version code, and any other id is looked up
        // in the map. For example, with version code 120 and map {"a": 5}, null gives 120, "a"
        // gives 5 and "b" gives null. If the map was set to null, a non-null id throws
        // NullPointerException.
        return channelId == null ? this.m_iVersionCode : this.m_lChannelVersionMap.get(channelId);
    }

    /**
     * Replaces the whole map by reference, so earlier entries are not merged in.
     */
    public void setChannelVersionMap(Map<String, Integer> channelVersionMap) {
        this.m_lChannelVersionMap = channelVersionMap;
    }

    public void setWhiteUids(String value) {
        this.m_szWhiteUids = value;
    }

    public String getWhiteUids() {
        return this.m_szWhiteUids;
    }

    public void setWebVersion(String value) {
        this.m_webVersion = value;
    }

    public String getWebVersion() {
        return this.m_webVersion;
    }

    public void setGateType(Integer value) {
        this.m_iGateType = value;
    }

    public Integer getGateType() {
        return this.m_iGateType;
    }

    public void setGate(Integer value) {
        this.m_iGate = value;
    }

    public Integer getGate() {
        return this.m_iGate;
    }

    public void setDungeonType(Integer value) {
        this.m_iDungeonType = value;
    }

    public Integer getDungeonType() {
        return this.m_iDungeonType;
    }

    public void setHighDef(List<String> value) {
        this.m_lHighDef = value;
    }

    public List<String> getHighDef() {
        return this.m_lHighDef;
    }

    public void setHighDefII(List<String> value) {
        this.m_lHighDefII = value;
    }

    public List<String> getHighDefII() {
        return this.m_lHighDefII;
    }

    public void setHighDefZones(List<String> value) {
        this.m_lHighDefZones = value;
    }

    public List<String> getHighDefZones() {
        return this.m_lHighDefZones;
    }

    public void setIplc(List<String> value) {
        this.m_lIplc = value;
    }

    public List<String> getIplc() {
        return this.m_lIplc;
    }

    public void setIplcII(List<String> value) {
        this.m_lIplcII = value;
    }

    public List<String> getIplcII() {
        return this.m_lIplcII;
    }

    public void setIplcZones(List<String> value) {
        this.m_lIplcZones = value;
    }

    public List<String> getIplcZones() {
        return this.m_lIplcZones;
    }

    public void setGshSvr(String value) {
        this.m_szGshSvr = value;
    }

    public String getGshSvr() {
        return this.m_szGshSvr;
    }

    public void setGshVer(String value) {
        this.m_szGshVer = value;
    }

    public String getGshVer() {
        return this.m_szGshVer;
    }

    public void setSkus(List<String> value) {
        this.m_lSkus = value;
    }

    public List<String> getSkus() {
        return this.m_lSkus;
    }
}
