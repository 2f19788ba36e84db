/*
 * Holds preset number patterns, each wrapped in a MyDecimalFormat that formats with its pattern
 * and can round a double to the precision that pattern displays. MyDecimalFormat is an inner
 * class, so each one belongs to a MyDecimalFormats object. getInst hands out one shared instance,
 * created on first use.
 */
package tw.com.galberia.publib;

public class MyDecimalFormats
{
    public class MyDecimalFormat
    {
        private final java.text.DecimalFormat inst;
        public MyDecimalFormat(String pattern)
        {
            inst = new java.text.DecimalFormat(pattern);
        }

        /** 使用本類別時，多半都要有標準化，因此直接內建，如有額外需求可再透過 getFormat 取得
         * @param d 數值
         * @return 格式化後的數值字串
         */
        public String toStr(double d)
        {
            return inst.format(d);
        }

        /** 實用函數，使用本類別時，多半都要有標準化，為求使用上的方便直接內建此函數
         * 適用場合，合併同類項目時，只因，使用者可能認知問題留下一堆 'EPS':0.0000001，需要清為0的狀況
         * @param d 數值
         * @return 依本格式精度取捨後的數值
         */
        public double round(double d)
        {
            // new BigDecimal(d) takes the exact binary value of d and rounds it with the format's
            // own rounding mode. With df_4D, round(0.0000001) uses scale 4 and gives 0.0.
            return new java.math.BigDecimal(d)
                    .setScale(getRoundScale(), inst.getRoundingMode())
                    .doubleValue();
        }

        /** 實用函數，使用本類別最小顯示結果，如臨界值可能會有1-EPS疑問狀況，可直接此值
         * @return 最小的差異值
         */
        public double getMinDiffVal()
        {
            // For df_2D the scale is 2, so this returns 0.01.
            return Math.pow(10, -getRoundScale());
        }

        public int getRoundScale()
        {
            // The multiplier adds one digit of scale per factor of ten. A plain pattern has
            // multiplier 1 and adds 0, while a percent pattern has 100 and adds 2.
            int ret = 0;
            int n = inst.getMultiplier();
            while (true)
            {
                // With a multiplier of 100, n becomes 10 and then 1, so ret is 2; the next step
                // gives 0 and ends the loop.
                n /= 10;
                if (n >= 1) ret +=1;
                else break;
            };
            // For "0.##%" this is 2 + 2 = 4, so 3.501949 rounds to 3.5019, which shows as 350.19%.
            return ret + inst.getMaximumFractionDigits();
        }

        /** 給特殊需求情境用的
         * @return java.text.DecimalFormat 的物件參考
         */
        public java.text.DecimalFormat getFormat() { return inst; }
    }

    public final MyDecimalFormat df_0D     = new MyDecimalFormat("0");
    public final MyDecimalFormat df_0D_G   = new MyDecimalFormat("#,##0");          //例： 1,234
    public final MyDecimalFormat df_4D     = new MyDecimalFormat("0.####");
    public final MyDecimalFormat df_4D_G   = new MyDecimalFormat("#,##0.####");
    public final MyDecimalFormat df_2D     = new MyDecimalFormat("0.##");
    public final MyDecimalFormat df_2D_G   = new MyDecimalFormat("#,##0.##");
    public final MyDecimalFormat df_2DF    = new MyDecimalFormat("0.00");           //例： 3.10
    public final MyDecimalFormat df_2DF_G  = new MyDecimalFormat("#,##0.00");       //例： 1,234.30
    public final MyDecimalFormat df_P_1D   = new MyDecimalFormat("0.#%");           //例： 350.1%
    public final MyDecimalFormat df_P_1D_G = new MyDecimalFormat("#,##0.#%");
    public final MyDecimalFormat df_P_2D   = new MyDecimalFormat("0.##%");          //例： 350.19%
    public final MyDecimalFormat df_P_2D_G = new MyDecimalFormat("#,##0.##%");
    public final MyDecimalFormat df_2IF_0D = new MyDecimalFormat("00");             //例： 01 / 12
    public final MyDecimalFormat df_4IF_0D = new MyDecimalFormat("0000");           //例： 0001 / 0203
    //----------------------------------------------------------
    private static MyDecimalFormats defaultMyDecimalFormats = null;
    /**取得 MyDecimalFormats 預設實體，沒有時自動創建，確保一定要有
     * @return MyDecimalFormats 預設實體
     */
    public synchronized static MyDecimalFormats getInst()
    {
        // Because the method is synchronized, concurrent first calls still create only one
        // instance.
        if (defaultMyDecimalFormats == null) defaultMyDecimalFormats = new MyDecimalFormats();
        return defaultMyDecimalFormats;
    }
}
