package mivanex.com.phonephotos.beans;

import java.io.Serializable;

/**
 * 相册中的一张图片: media store id, file path and whether it is picked.
 */
public class SelectPhotoItem implements Serializable {
    private int id;
    private String path;
    private boolean select;

    public SelectPhotoItem(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
