package app.elrenor.zdepthshadowlayout;

public final class R {
    public static final class attr {
        public static final int z_depth=0x7f0101c5;
        public static final int z_depth_animDuration=0x7f0101cc;
        public static final int z_depth_doAnim=0x7f0101cd;
        public static final int z_depth_padding=0x7f0101c7;
        public static final int z_depth_paddingBottom=0x7f0101cb;
        public static final int z_depth_paddingLeft=0x7f0101c8;
        public static final int z_depth_paddingRight=0x7f0101ca;
        public static final int z_depth_paddingTop=0x7f0101c9;
        public static final int z_depth_shape=0x7f0101c6;
    }
    public static final class id {
        public static final int oval=0x7f0a004c;
        public static final int rect=0x7f0a004d;
        public static final int z_depth0=0x7f0a0046;
        public static final int z_depth1=0x7f0a0047;
        public static final int z_depth2=0x7f0a0048;
        public static final int z_depth3=0x7f0a0049;
        public static final int z_depth4=0x7f0a004a;
        public static final int z_depth5=0x7f0a004b;
    }
    public static final class string {
        public static final int app_name=0x7f080045;
    }
    public static final class styleable {
        public static final int[] ZDepthShadowLayout={
            0x7f0101c5, 0x7f0101c6, 0x7f0101c7, 0x7f0101c8, 0x7f0101c9, 0x7f0101ca,
            0x7f0101cb, 0x7f0101cc, 0x7f0101cd
        };
        public static final int ZDepthShadowLayout_z_depth=0;
        public static final int ZDepthShadowLayout_z_depth_animDuration=7;
        public static final int ZDepthShadowLayout_z_depth_doAnim=8;
        public static final int ZDepthShadowLayout_z_depth_padding=2;
        public static final int ZDepthShadowLayout_z_depth_paddingBottom=6;
        public static final int ZDepthShadowLayout_z_depth_paddingLeft=3;
        public static final int ZDepthShadowLayout_z_depth_paddingRight=5;
        public static final int ZDepthShadowLayout_z_depth_paddingTop=4;
        public static final int ZDepthShadowLayout_z_depth_shape=1;
    }
}
