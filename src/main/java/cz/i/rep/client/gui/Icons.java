/*
 * Loads every image the client GUI uses once, as public static final ImageIcon constants read from
 * the classpath when the class is first touched. A static block captures the class loader, and
 * each constant then resolves a path under cz/i/rep/client/gui/res through it, so static
 * initialization order matters. Most of the large icons come as a triplet: a base image, an On
 * variant and an Off variant. The rest are single-state small icons, backgrounds and application
 * icons. The class cannot be instantiated and holds no state besides the loader and the icons.
 */
package cz.i.rep.client.gui;

import javax.swing.ImageIcon;

/**
 * Statické ImageIcony.
 */

public class Icons
{
    /**
     * Shared class loader for every resource lookup below. It is package-visible and not final,
     * but reassigning it after class initialization changes nothing, because each icon constant is
     * built only once.
     */
    static ClassLoader clsLoader = null;

    /**
     * Static initializers run in textual order, so this block must stay above the icon fields. If
     * it were moved below them, clsLoader would still be null at the first getResource call and
     * class initialization would fail with a NullPointerException.
     */
    static
    {
        // Using this class's own loader means the paths are resolved from the classpath root,
        // without a leading slash. For example, cz/i/rep/client/gui/res/ico_help.gif is the res
        // subfolder beside this package's classes.
        clsLoader = Icons.class.getClassLoader();
    }


    /**
     * getResource returns null when a file is missing, and ImageIcon's URL constructor
     * dereferences the URL it is given. A single absent or misnamed file therefore breaks
     * initialization of the whole class, and every icon with it. Each constant is one shared
     * mutable ImageIcon, so changing its image or description alters it everywhere it is used.
     */
    public static final ImageIcon newIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_novazprava.gif"));
    public static final ImageIcon newOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_novazprava_on.gif"));
    public static final ImageIcon newOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_novazprava_off.gif"));
    public static final ImageIcon addressbookIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_adresar.gif"));
    public static final ImageIcon addressbookOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_adresar_on.gif"));
    public static final ImageIcon addressbookOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_adresar_off.gif"));
    /**
     * The divider has only On and Off variants and no base image, unlike the triplets around it.
     */
    public static final ImageIcon buttDividerOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_delitko_on.gif"));
    public static final ImageIcon buttDividerOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_delitko_off.gif"));
    public static final ImageIcon billingIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_fakturace.gif"));
    public static final ImageIcon billingOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_fakturace_on.gif"));
    public static final ImageIcon billingOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_fakturace_off.gif"));
    public static final ImageIcon preferencesIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_nastaveni.gif"));
    public static final ImageIcon preferencesOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_nastaveni_on.gif"));
    public static final ImageIcon preferencesOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_nastaveni_off.gif"));
    public static final ImageIcon sendReceiveIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_odeslatprijmout.gif"));
    public static final ImageIcon sendReceiveOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_odeslatprijmout_on.gif"));
    public static final ImageIcon sendReceiveOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_odeslatprijmout_off.gif"));
    public static final ImageIcon sendIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_odeslat.gif"));
    public static final ImageIcon sendOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_odeslat_on.gif"));
    public static final ImageIcon sendOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_odeslat_off.gif"));
    public static final ImageIcon forwardIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_predat.gif"));
    public static final ImageIcon forwardOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_predat_on.gif"));
    public static final ImageIcon forwardOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_predat_off.gif"));
    public static final ImageIcon replyIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_reply.gif"));
    public static final ImageIcon replyOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_reply_on.gif"));
    public static final ImageIcon replyOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_reply_off.gif"));
    public static final ImageIcon replyAllIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_replyall.gif"));
    public static final ImageIcon replyAllOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_replyall_on.gif"));
    public static final ImageIcon replyAllOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_replyall_off.gif"));
    /**
     * Field names keep the thrash spelling as written, and thrashSmallIcon further down follows
     * the same spelling.
     */
    public static final ImageIcon thrashIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_smazat.gif"));
    public static final ImageIcon thrashOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_smazat_on.gif"));
    public static final ImageIcon thrashOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_smazat_off.gif"));
    public static final ImageIcon printerIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_tisknout.gif"));
    public static final ImageIcon printerOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_tisknout_on.gif"));
    public static final ImageIcon printerOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_tisknout_off.gif"));
    public static final ImageIcon attachmentIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_prilohy.gif"));
    public static final ImageIcon attachmentOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_prilohy_on.gif"));
    public static final ImageIcon attachmentOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_prilohy_off.gif"));
    public static final ImageIcon saveIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_ulozit.gif"));
    public static final ImageIcon saveOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_ulozit_on.gif"));
    public static final ImageIcon saveOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_ulozit_off.gif"));
    public static final ImageIcon helpIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_help.gif"));
    public static final ImageIcon helpOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_help_on.gif"));
    public static final ImageIcon helpOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_help_off.gif"));
    public static final ImageIcon updateServerIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_aktualizace.gif"));
    public static final ImageIcon updateServerOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_aktualizace_on.gif"));
    public static final ImageIcon updateServerOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_aktualizace_off.gif"));
    public static final ImageIcon stopActionIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_zrusitakci.gif"));
    public static final ImageIcon stopActionOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_zrusitakci_on.gif"));
    public static final ImageIcon stopActionOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_zrusitakci_off.gif"));
    /**
     * A single pair for the online and offline options, each a standalone image rather than On/Off
     * variants of one icon.
     */
    public static final ImageIcon onlineOptionIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_online.gif"));
    public static final ImageIcon offlineOptionIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ico_offline.gif"));
    /**
     * The small images from here on have no On or Off variants; each is one state used as-is. For
     * example, the folder tree renderer picks one per folder type and falls back to
     * inboxSmallIcon.
     */
    public static final ImageIcon attachmentSmallIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/attachment_small.gif"));
    public static final ImageIcon envelopSmallIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/envelop_small.gif"));
    public static final ImageIcon outboxSmallIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/outbox_small.gif"));
    public static final ImageIcon inboxSmallIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/inbox_small.gif"));
    public static final ImageIcon thrashSmallIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/thrash_small.gif"));
    public static final ImageIcon folderSmallIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/folder_small.gif"));
    public static final ImageIcon userSmallIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/user_small.gif"));
    public static final ImageIcon caSmallIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/ca_small.gif"));
    public static final ImageIcon keySmallIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/key_small.gif"));
    public static final ImageIcon taskSmallIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/task_small.gif"));
    public static final ImageIcon userGroupSmallIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/user_group_small.gif"));
    public static final ImageIcon userRecipSmallIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/user_recip_small.gif"));
    public static final ImageIcon moneySmallIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/money_small.gif"));
    /**
     * Background images are held as ImageIcon like the rest, so they go through the same loading
     * path and share the same missing-file behaviour.
     */
    public static final ImageIcon loginBG = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/login_bg.gif"));
    public static final ImageIcon toolbarBG = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/toolbar_bg.gif"));
    public static final ImageIcon emailToolbarBG = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/email_toolbar_bg.gif"));
    /**
     * Four separate application images, one plain and three variants, each loaded from its own
     * file.
     */
    public static final ImageIcon repIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/repicon.gif"));
    public static final ImageIcon repIconNew = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/repicon_new.gif"));
    public static final ImageIcon repIconOpen = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/repicon_open.gif"));
    public static final ImageIcon repIconAddresses = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/repicon_addr.gif"));
    /**
     * For the arrows, the field without a suffix is loaded from the file whose name ends in _on.
     * So arrowFirstIcon and arrowFirstOffIcon form the pair, and there is no separate On field.
     */
    public static final ImageIcon arrowFirstIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/sipky_doleva_dve_on.gif"));
    public static final ImageIcon arrowFirstOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/sipky_doleva_dve_off.gif"));
    public static final ImageIcon arrowPrevIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/sipky_doleva_jedna_on.gif"));
    public static final ImageIcon arrowPrevOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/sipky_doleva_jedna_off.gif"));
    public static final ImageIcon arrowNextIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/sipky_doprava_jedna_on.gif"));
    public static final ImageIcon arrowNextOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/sipky_doprava_jedna_off.gif"));
    public static final ImageIcon arrowLastIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/sipky_doprava_dve_on.gif"));
    public static final ImageIcon arrowLastOffIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/sipky_doprava_dve_off.gif"));
    /**
     * These two icons have a base and an On variant but no Off variant.
     */
    public static final ImageIcon sendEmailIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/email_odeslat.gif"));
    public static final ImageIcon sendEmailOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/email_odeslat_on.gif"));
    public static final ImageIcon emailIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/email.gif"));
    public static final ImageIcon emailOnIcon = new ImageIcon(clsLoader.getResource("cz/i/rep/client/gui/res/email_on.gif"));


    /**
     * Private constructor: every member is static, so no instance is ever needed.
     */
    private Icons()
    {
    }
}
