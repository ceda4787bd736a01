// Stand-in for pdfviewpager's FileUtil. Here it only turns a URL into the file name it points at;
// RemotePDFViewPager stores its download under that name and PDFPagerAdapter opens it by it.
package es.voghdev.pdfviewpager.library.util;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * The last path segment of the URL, without query or fragment:
     * "https://host/a/b/report.pdf?x=1#p2" gives "report.pdf". Returns null for null and "" when
     * the path ends with '/'. Percent escapes are left as they are.
     */
    public static String extractFileNameFromURL(String url) {
        if (url == null) {
            return null;
        }
        String s = url.trim();
        int cut = s.indexOf('#');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf('?');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        int slash = Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
        return slash >= 0 ? s.substring(slash + 1) : s;
    }
}
