/*
 * Three int constants, each a distinct bit (1, 2, 4), labelled for taking, viewing and picking a
 * photo.
 */
package mivanex.com.phonephotos.utils;

public class PhotoUtils {
    /**
     * 拍照
     */
    public static final int TAKE_PICTURE = 0x000001;
    /**
     * 查看大图
     */
    public static final int SHOW_PICTURE = 0x000002;
    /**
     * 本地图片
     */
    public static final int LOCAL_PICTURE = 0x000004;
}
