/*
 * Six publish-type constants; each ordinal follows its place in this list.
 */
package demo;

public enum ENUM_PUBLISH_TYPE {
    eDevelop,
    eZhuBo,
    eTbbTest,
    eTbbBeta,
    eTbbOnline,
    eGoogle,
};
