package mivanex.com.phonephotos.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册: name, first picture's id and path, picture count and the pictures.
 */
public class SelectPhotoAibum implements Serializable {
    private String name;
    private int firstId;
    private String firstPath;
    private int count;
    private List<SelectPhotoItem> bitList = new ArrayList<SelectPhotoItem>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstId(int firstId) {
        this.firstId = firstId;
    }

    public String getFirstPath() {
        return firstPath;
    }

    public void setFirstPath(String firstPath) {
        this.firstPath = firstPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<SelectPhotoItem> getBitList() {
        return bitList;
    }
}
