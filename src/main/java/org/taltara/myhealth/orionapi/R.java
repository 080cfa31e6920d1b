package org.taltara.myhealth.orionapi;

public final class R {
   public static final class string {
       public static final int app_name = 0x7f130068;

       private string() {
       }
   }
   public static final class drawable {
       public static final int ic_bed = 0x7f08013e;
       public static final int ic_chair = 0x7f08014c;
       public static final int ic_clipboard = 0x7f080152;
       public static final int ic_g4grey = 0x7f080166;
       public static final int ic_inter = 0x7f08016e;
       public static final int ic_person = 0x7f080180;
       public static final int ic_sit = 0x7f08018e;
       public static final int ic_stand = 0x7f08018f;
       public static final int ic_stretch = 0x7f080190;
       public static final int ic_walk = 0x7f080194;
       public static final int icn_applytoskin = 0x7f080197;
       public static final int icn_bladder = 0x7f08019e;
       public static final int icn_breathingtube = 0x7f0801a0;
       public static final int icn_dialysis = 0x7f0801aa;
       public static final int icn_ear = 0x7f0801ae;
       public static final int icn_eye = 0x7f0801b2;
       public static final int icn_heart = 0x7f0801b6;
       public static final int icn_injection = 0x7f0801be;
       public static final int icn_iv = 0x7f0801c2;
       public static final int icn_lung = 0x7f0801c5;
       public static final int icn_mouth = 0x7f0801c8;
       public static final int icn_nose = 0x7f0801cc;
       public static final int icn_oral = 0x7f0801ce;
       public static final int icn_patch = 0x7f0801d3;
       public static final int icn_scalp = 0x7f0801e2;
       public static final int icn_spine = 0x7f0801e3;
       public static final int icn_stomach = 0x7f0801e7;
       public static final int icn_teeth = 0x7f0801ea;
       public static final int icn_undereath_tongue = 0x7f0801ee;
       public static final int icn_uterus = 0x7f0801f3;
       public static final int icn_wash = 0x7f0801f6;
       public static final int pain0 = 0x7f0802a5;
       public static final int pain1 = 0x7f0802a6;
       public static final int pain10 = 0x7f0802a7;
       public static final int pain2 = 0x7f0802a8;
       public static final int pain3 = 0x7f0802a9;
       public static final int pain4 = 0x7f0802aa;
       public static final int pain5 = 0x7f0802ab;
       public static final int pain6 = 0x7f0802ac;
       public static final int pain7 = 0x7f0802ad;
       public static final int pain8 = 0x7f0802ae;
       public static final int pain9 = 0x7f0802af;
       public static final int pain_no = 0x7f0802b0;

       private drawable() {
       }
   }

    private R() {

    }
}
