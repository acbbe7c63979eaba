package cn.com.ixvelor.datePickerDemo.datePicker;

/**
 * 轮盘适配器.
 */
public interface WheelAdapter {
    /**
     * Number of items; valid indexes for getItem are 0 to count minus 1.
     */
    public int getItemsCount();
    
    /**
     * 获取指定位置的条目文本.
     * @param index 条目位置
     * @return 指定位置的条目文本
     */
    public String getItem(int index);
    
    /**
     * 获取条目的最大长度.
     */
    public int getMaximumLength();
}
