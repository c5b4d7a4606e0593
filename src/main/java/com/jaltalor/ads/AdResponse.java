/*
 * Plain data model for the ad configuration response: top-level status and identity fields, a
 * FeatureFlags block of integer switches and an AdSlotIds block of slot ids. Both nested blocks
 * are created eagerly, so a new AdResponse has every switch at 0 and every slot id at its
 * AdConstants default. AdSwitches reads the switches through AdController.adResponse and treats a
 * nonzero cNN as on. AdSlotIds.check repairs blank ids, and isEqual lets callers detect whether
 * any slot id changed.
 */
package com.jaltalor.ads;

import android.text.TextUtils;

import com.StringDecoder;

public class AdResponse {

    public int code;
    public String msg;
    public boolean valid;
    public String adid;
    public String ufrom;
    public String imei;
    public int activation;
    /**
     * Initialized here so data is never null unless replaced; AdSwitches dereferences data.cNN
     * without a null check.
     */
    public FeatureFlags data = new FeatureFlags();
    public String accessToken;
    public String advertiserId;
    /**
     * Starts with every slot id at its default; ids that are later set to null or blanked can be
     * restored with adlist.check().
     */
    public AdSlotIds adlist = new AdSlotIds();

    /**
     * Feature flags 响应模型
     */
    public class FeatureFlags {
        /**
         * The constructor does not assign this field, so it stays null until set.
         */
        public String ds;
        /**
         * Every switch is an int. AdSwitches treats nonzero as on for c02, c03, c04, c07, c08,
         * c09, c11, c12 and c13, and inverts c15. It also returns c02, c05, c06, c07, c08, c14 and
         * c17 as raw values. For example, c08 = 3 makes FloatingWindowConfig.isEnabledByC08 true
         * (under a valid config) and getCountLimit return 3.
         */
        public int c00;
        public int c01;
        public int c02;
        public int c03;
        public int c04;
        public int c05;
        public int c06;
        public int c07;
        public int c08;
        public int c09;
        public int c10;
        public int c11;
        public int c12;
        public int c13;
        public int c14;
        public int c15;
        public int c16;
        public int c17;
        public int c20;
        public int b01;

        /**
         * FeatureFlags is an inner (non-static) class, so building one outside AdResponse needs an
         * enclosing instance, as in response.new FeatureFlags().
         */
        public FeatureFlags() {
            // 默认值全部为 0
            this.c00 = 0;
            this.c01 = 0;
            this.c02 = 0;
            this.c03 = 0;
            this.c04 = 0;
            this.c05 = 0;
            this.c06 = 0;
            this.c07 = 0;
            this.c08 = 0;
            this.c09 = 0;
            this.c10 = 0;
            this.c11 = 0;
            this.c12 = 0;
            this.c13 = 0;
            this.c14 = 0;
            this.c15 = 0;
            this.c16 = 0;
            this.c17 = 0;
            this.c20 = 0;
            this.b01 = 0;
        }
    }

    /**
     * 广告位 ID 列表
     */
    public static class AdSlotIds {
        /**
         * Every field starts at its AdConstants default, so a fresh AdSlotIds already holds the
         * values that check() would fall back to.
         */
        public String kp1 = AdConstants.DEFAULT_KEY_PRIMARY_ONE;
        public String kp2 = AdConstants.DEFAULT_KEY_PRIMARY_TWO;
        public String kp3 = AdConstants.DEFAULT_KEY_PRIMARY_THREE;
        public String jl1 = AdConstants.DEFAULT_KEY_JUMP_ONE;
        public String jl2 = AdConstants.DEFAULT_KEY_JUMP_TWO;
        public String jl3 = AdConstants.DEFAULT_KEY_JUMP_THREE;
        public String qp1 = AdConstants.DEFAULT_KEY_QUEUE_ONE;
        public String qp2 = AdConstants.DEFAULT_KEY_QUEUE_TWO;
        public String zbn1 = AdConstants.DEFAULT_KEY_ZONE_ONE;
        public String zbn2 = AdConstants.DEFAULT_KEY_ZONE_TWO;
        public String bp1 = AdConstants.DEFAULT_KEY_BANNER_ONE;
        public String bp2 = AdConstants.DEFAULT_KEY_BANNER_TWO;
        public String bp3 = AdConstants.DEFAULT_KEY_BANNER_THREE;
        public String bp4 = AdConstants.DEFAULT_KEY_BANNER_FOUR;
        public String ysdt1 = AdConstants.DEFAULT_KEY_PRIVACY_ONE;
        public String ysdt2 = AdConstants.DEFAULT_KEY_PRIVACY_TWO;
        public String ysdt3 = AdConstants.DEFAULT_KEY_PRIVACY_THREE;
        public String xftb1 = AdConstants.DEFAULT_KEY_FLOAT_ONE;
        public String xftb2 = AdConstants.DEFAULT_KEY_FLOAT_TWO;

        /**
         * 比较两个 AdSlotIds 是否相同
         */
        public boolean isEqual(AdSlotIds other) {
            return this.toString().equals(other.toString());
        }

        /**
         * 校验并填充默认值
         */
        public AdSlotIds check() {
            this.kp1 = checkId(this.kp1) ? this.kp1 : AdConstants.DEFAULT_KEY_PRIMARY_ONE;
            this.kp2 = checkId(this.kp2) ? this.kp2 : AdConstants.DEFAULT_KEY_PRIMARY_TWO;
            this.kp3 = checkId(this.kp3) ? this.kp3 : AdConstants.DEFAULT_KEY_PRIMARY_THREE;
            this.jl1 = checkId(this.jl1) ? this.jl1 : AdConstants.DEFAULT_KEY_JUMP_ONE;
            this.jl2 = checkId(this.jl2) ? this.jl2 : AdConstants.DEFAULT_KEY_JUMP_TWO;
            this.jl3 = checkId(this.jl3) ? this.jl3 : AdConstants.DEFAULT_KEY_JUMP_THREE;
            this.qp1 = checkId(this.qp1) ? this.qp1 : AdConstants.DEFAULT_KEY_QUEUE_ONE;
            this.qp2 = checkId(this.qp2) ? this.qp2 : AdConstants.DEFAULT_KEY_QUEUE_TWO;
            this.zbn1 = checkId(this.zbn1) ? this.zbn1 : AdConstants.DEFAULT_KEY_ZONE_ONE;
            this.zbn2 = checkId(this.zbn2) ? this.zbn2 : AdConstants.DEFAULT_KEY_ZONE_TWO;
            this.bp1 = checkId(this.bp1) ? this.bp1 : AdConstants.DEFAULT_KEY_BANNER_ONE;
            this.bp2 = checkId(this.bp2) ? this.bp2 : AdConstants.DEFAULT_KEY_BANNER_TWO;
            this.bp3 = checkId(this.bp3) ? this.bp3 : AdConstants.DEFAULT_KEY_BANNER_THREE;
            this.bp4 = checkId(this.bp4) ? this.bp4 : AdConstants.DEFAULT_KEY_BANNER_FOUR;
            this.ysdt1 = checkId(this.ysdt1) ? this.ysdt1 : AdConstants.DEFAULT_KEY_PRIVACY_ONE;
            this.ysdt2 = checkId(this.ysdt2) ? this.ysdt2 : AdConstants.DEFAULT_KEY_PRIVACY_TWO;
            this.ysdt3 = checkId(this.ysdt3) ? this.ysdt3 : AdConstants.DEFAULT_KEY_PRIVACY_THREE;
            this.xftb1 = checkId(this.xftb1) ? this.xftb1 : AdConstants.DEFAULT_KEY_FLOAT_ONE;
            this.xftb2 = checkId(this.xftb2) ? this.xftb2 : AdConstants.DEFAULT_KEY_FLOAT_TWO;
            return this;
        }

        private boolean checkId(String id) {
            return !TextUtils.isEmpty(id);
        }

        @Override
        public String toString() {
            // Each id is preceded by its own decoded label, and the labels are rebuilt on every
            // call. A null id is appended as the text null, which isEqual then compares like any
            // other value.
            return StringDecoder.decode(new byte[]{}, "") + kp1 + StringDecoder.decode(new byte[]{}, "") + kp2 + StringDecoder.decode(new byte[]{}, "") + kp3 + StringDecoder.decode(new byte[]{}, "") + jl1 + StringDecoder.decode(new byte[]{}, "") + jl2 + StringDecoder.decode(new byte[]{}, "") + jl3 + StringDecoder.decode(new byte[]{}, "") + qp1 + StringDecoder.decode(new byte[]{}, "") + qp2 + StringDecoder.decode(new byte[]{}, "") + zbn1 + StringDecoder.decode(new byte[]{}, "") + zbn2 + StringDecoder.decode(new byte[]{}, "") + bp1 + StringDecoder.decode(new byte[]{}, "") + bp2 + StringDecoder.decode(new byte[]{}, "") + bp3 + StringDecoder.decode(new byte[]{}, "") + bp4 + StringDecoder.decode(new byte[]{}, "") + ysdt1 + StringDecoder.decode(new byte[]{}, "") + ysdt2 + StringDecoder.decode(new byte[]{}, "") + ysdt3 + StringDecoder.decode(new byte[]{}, "") + xftb1 + StringDecoder.decode(new byte[]{}, "") + xftb2;
        }
    }
}
