package org.taltara.myhealth.shcappframework;

public final class R {

    private R() {
    }

    public static final class id {

        public static final int ProxyList_Badge = 2131362042;

        public static final int ProxyList_Image = 2131362043;

        public static final int ProxyList_Name = 2131362044;

        private id() {
        }
    }
    public static final class layout {


        public static final int nav_drawer_menu_item = 2131558718;

        private layout() {
        }
    }
    public static final class string {

        public static final int app_name = 2131951720;

        private string() {
        }
    }
    public static final class style {

        public static final int SHCNavDrawerMenuItem = 2132017614;

        public static final int SHCNavDrawerSectionHeader = 2132017615;

        public static final int SHCNavigationDrawer_MenuItem = 2132017616;

        private style() {
        }
    }
}
