package tw.com.galberia.mymoneylog.model;

/**
 * Holds per-icon placement; the -1 defaults mean the field has not been assigned.
 */
public class IconOtherInfo {

    public int iconId = -1;//物件ID(actually PK)
    public boolean isVisibleRegion = true;//是否存在於常使用區內, 若否則在停用區
    public int sortNum = -1;//排序數(僅存在Region時有效)
}
