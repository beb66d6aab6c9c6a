package com.fennetro.nanosaur2;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int fullAlpha=0x7f060000;
    }
    public static final class drawable {
        public static final int bluebutton=0x7f020000;
        public static final int donebutton=0x7f020001;
        public static final int donebuttonpressed=0x7f020002;
        public static final int headerarea=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int onoffswitch=0x7f020005;
        public static final int redbutton=0x7f020006;
        public static final int redbuttonpressed=0x7f020007;
        public static final int roundedrect=0x7f020008;
        public static final int slider=0x7f020009;
        public static final int splash=0x7f02000a;
        public static final int whitebutton=0x7f02000b;
    }
    public static final class id {
        public static final int LoadingProgressBar=0x7f070003;
        public static final int LoadingProgressBarAndText=0x7f070002;
        public static final int cheatView=0x7f070005;
        public static final int glSurface=0x7f070001;
        public static final int header=0x7f070007;
        public static final int mainView=0x7f070000;
        public static final int musicswitchscroller=0x7f070009;
        public static final int musicvolumeslider=0x7f07000a;
        public static final int sensitivityslider=0x7f07000d;
        public static final int settingsView=0x7f070006;
        public static final int settingsdonebutton=0x7f070008;
        public static final int soundeffectsswitchscroller=0x7f07000b;
        public static final int soundeffectsvolumeslider=0x7f07000c;
        public static final int splashScreen=0x7f070004;
        public static final int vibrationswitchscroller=0x7f07000e;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int blaster=0x7f040000;
        public static final int bodyhit=0x7f040001;
        public static final int bombdrop=0x7f040002;
        public static final int brachdeath=0x7f040003;
        public static final int brachhurt=0x7f040004;
        public static final int changeweapon=0x7f040005;
        public static final int crystalshatter=0x7f040006;
        public static final int dirt=0x7f040007;
        public static final int dustdevil=0x7f040008;
        public static final int eggintowormhole=0x7f040009;
        public static final int electrodehum=0x7f04000a;
        public static final int flareshoot=0x7f04000b;
        public static final int getpow=0x7f04000c;
        public static final int grabegg=0x7f04000d;
        public static final int impactsizzle=0x7f04000e;
        public static final int introsong=0x7f04000f;
        public static final int jetpackhum=0x7f040010;
        public static final int jetpackignite=0x7f040011;
        public static final int laserbeam=0x7f040012;
        public static final int launchmissile=0x7f040013;
        public static final int level1song=0x7f040014;
        public static final int level2song=0x7f040015;
        public static final int level3song=0x7f040016;
        public static final int menuclick=0x7f040017;
        public static final int menuselect=0x7f040018;
        public static final int mineexplode=0x7f040019;
        public static final int missileengine=0x7f04001a;
        public static final int planecrash=0x7f04001b;
        public static final int raptorattack=0x7f04001c;
        public static final int raptordeath=0x7f04001d;
        public static final int rocketlaunch=0x7f04001e;
        public static final int shieldhit=0x7f04001f;
        public static final int sonicscream=0x7f040020;
        public static final int sonicscreamcharge=0x7f040021;
        public static final int splash=0x7f040022;
        public static final int theme=0x7f040023;
        public static final int turretexplosion=0x7f040024;
        public static final int turretfire=0x7f040025;
        public static final int winsong=0x7f040026;
        public static final int wormhole=0x7f040027;
        public static final int wormholeappear=0x7f040028;
        public static final int wormholevanish=0x7f040029;
    }
    public static final class string {
        public static final int CDNUrlBase=0x7f050018;
        public static final int ExternalSaveDir=0x7f050019;
        public static final int allow=0x7f05000c;
        public static final int app_name=0x7f050000;
        public static final int application_error=0x7f05000d;
        public static final int buy_button=0x7f050012;
        public static final int cheatText=0x7f050005;
        public static final int check_license=0x7f050009;
        public static final int checking_license=0x7f05000a;
        public static final int confirmOverWriteSave=0x7f050004;
        public static final int credits=0x7f050001;
        public static final int desertText=0x7f050007;
        public static final int dont_allow=0x7f05000b;
        public static final int downloadOn3G=0x7f050016;
        public static final int editButtons=0x7f050002;
        public static final int forestText=0x7f050006;
        public static final int internetConnectionNeeded=0x7f050014;
        public static final int licenseerror_dialog_body=0x7f05000f;
        public static final int licenseerror_dialog_title=0x7f05000e;
        public static final int notEnoughMemory=0x7f050015;
        public static final int quit_button=0x7f050013;
        public static final int restoreSavedGame=0x7f050003;
        public static final int saveFailed=0x7f050017;
        public static final int swampText=0x7f050008;
        public static final int unlicensed_dialog_body=0x7f050011;
        public static final int unlicensed_dialog_title=0x7f050010;
    }
}
