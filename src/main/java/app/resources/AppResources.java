/*
 * Holds fixed integer identifiers as public constants, grouped by kind into nested holder classes,
 * with no methods or state. Callers read them as plain numbers, for example
 * AppResources.StringResources.stringOk. Each value is a compile-time constant, so javac copies it
 * into the code that uses it, and changing one here means recompiling those callers.
 */
package app.resources;

/**
 * Final, with only static members, so there is nothing here to subclass or to hold as instance
 * state.
 */
public final class AppResources {
    /**
     * Every value in this group is distinct, but the values do not follow declaration order
     * (stringCancel is lower than stringBack), so no code should rely on field order or numeric
     * ranges.
     */
    public static final class StringResources {
        public static final int stringClose = 2131623963;
        public static final int stringAppName = 2131623965;
        public static final int stringBack = 2131624022;
        public static final int stringCancel = 2131624021;
        public static final int stringNext = 2131624023;
        public static final int stringOk = 2131624030;
        public static final int stringHint = 2131624031;
        public static final int stringError = 2131624040;
        public static final int stringEmptyState = 2131624042;
        public static final int stringLoading = 2131624043;
        public static final int stringDelete = 2131624046;
        public static final int stringAlertTitle = 2131624051;
        public static final int stringConfirmMessage = 2131624232;
        public static final int stringPrevious = 2131624041;
        public static final int stringSave = 2131624047;
        public static final int stringTitle = 2131624229;
    }

    /**
     * Holds a single constant. It stays a separate nested class so its values keep to their own
     * namespace.
     */
    public static final class StyleResources {
        public static final int styleDialog = 2131689635;
    }

    public static final class DrawableResources {
        public static final int drawableIconPrimary = 2131165537;
        public static final int drawableIconSecondary = 2131165294;
    }

    /**
     * Like the other groups, this is a bare holder, and new entries must not reuse any existing
     * value.
     */
    public static final class ColorResources {
        public static final int colorLink = 2131034149;
    }

    /**
     * All eight values here are distinct, and they are declared out of numeric order.
     */
    public static final class LayoutResources {
        public static final int layoutHeaderBar = 2131427357;
        public static final int layoutItemRow = 2131427358;
        public static final int layoutMainScreen = 2131427356;
        public static final int layoutDetailPage = 2131427534;
        public static final int layoutDialog = 2131427359;
        public static final int layoutFooterBar = 2131427362;
        public static final int layoutListItem = 2131427361;
        public static final int layoutFloating = 2131427360;
    }

    /**
     * Each of these seventeen values is unique within the group. Any value added here must be
     * checked against the existing entries to avoid a duplicate.
     */
    public static final class IdResources {
        public static final int viewAlpha = 2131231365;
        public static final int viewBorder = 2131230864;
        public static final int viewCaption = 2131230867;
        public static final int viewContainer = 2131231375;
        public static final int viewDivider = 2131231007;
        public static final int viewFooter = 2131230909;
        public static final int viewGutter = 2131230906;
        public static final int viewHeader = 2131230872;
        public static final int viewIcon = 2131230914;
        public static final int viewLabel = 2131231389;
        public static final int viewMargin = 2131230868;
        public static final int viewPanel = 2131230870;
        public static final int viewRoot = 2131230804;
        public static final int viewSpacer = 2131230907;
        public static final int viewTitle = 2131231366;
        public static final int viewToolbar = 2131231274;
        public static final int viewWrapper = 2131230802;
    }
}
