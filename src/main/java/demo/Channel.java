/*
 * Reads a bucket name from an XML plist bundled as a classpath resource. The key element whose
 * text is "bucket" is matched by position to the string element at the same index. A missing
 * resource, a missing dict, an unmatched key or a parse or I/O failure all give "".
 */
package demo;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class Channel {
    /**
     * Reads the "bucket" value from the bundled channel.plist. Returns "" when the resource, the
     * dict element or its bucket key is missing, or when parsing fails.
     */
    static public String get(MainActivity ctx){
        String bucket = "";
        // Try-with-resources closes the stream on every return path, including the early ones.
        try (InputStream in = Channel.class.getResourceAsStream("/assets/res/channel.plist")) { // 读取xml文件
            if (Objects.isNull(in)) {
                return bucket;
            }
            SAXReader reader = new SAXReader();
            // Keeps the parser from resolving external entities; if a feature is not supported,
            // the error is printed and parsing still goes on.
            try {
                // 禁止解析外部实体
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                e.printStackTrace();
            }
            Document doc = reader.read(in);
            Element root = doc.getRootElement();
            Element dictEle = root.element("dict");
            if (Objects.isNull(dictEle)) {
                Log.i("", "获取dict字段失败!");
                return bucket;
            }
            // Pairing goes by position: the i-th key goes with the i-th string. With keys [a,
            // bucket] and strings [x, y], the result is "y".
            List<Element> keyEles = dictEle.elements("key");
            List<Element> stringEles = dictEle.elements("string");
            if (Objects.isNull(keyEles) || Objects.isNull(stringEles)) {
                Log.i("", "获取dict内容失败!");
                return bucket;
            }
            // -1 means no key was found. The range check below also covers a key with no matching
            // string: with two keys and one string, index 1 leaves "".
            int bucketIdx = -1;
            for (int i = 0; i < keyEles.size(); ++i) {
                if ("bucket".equals(keyEles.get(i).getText())) {
                    bucketIdx = i;
                    break;
                }
            }
            if (bucketIdx >= 0 && bucketIdx < stringEles.size()) {
                bucket = stringEles.get(bucketIdx).getText();
            }
        } catch (DocumentException | IOException e) {
            e.printStackTrace();
        }
        return bucket;
    }
}
