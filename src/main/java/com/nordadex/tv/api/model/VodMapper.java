/*
 * Turns Gson-decoded JSON arrays into the app's VOD models. parseGroups builds groups of tags, and
 * parseTitles builds titles through toTitle. Along the way, entries without a usable URL or
 * address are dropped, and blank names get default text. toTitle also reads season and episode
 * numbers from each source's subtitle text. It takes a year out of the title name and picks
 * fallback artwork. The three compiled patterns are static and immutable, so they are shared by
 * every call on the single INSTANCE.
 */
package com.nordadex.tv.api.model;

import collections.CollectionUtils;
import collections.CollectionsKt;
import collections.EmptyList;
import collections.MatchSequenceAdapter;

import com.bumptech.glide.d_2;
import com.cyrifen.pandap2p.api.model.ImageBean;
import com.google.gson.Gson;
import com.nordadex.tv.model.VodEpisode;
import com.nordadex.tv.model.VodGroup;
import com.nordadex.tv.model.VodSubtitle;
import com.nordadex.tv.model.VodTag;
import com.nordadex.tv.model.VodTitle;

import generators.RegexFindSequence;

import internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lambdas.KeyExtractor;

import sequences.SequenceIterator;

import text.IntParser;
import text.KotlinStrings;
import text.MatchGroups;
import text.MatchResultImpl;
import text.NextMatchFunction;
import text.RegexWrapper;
import text.StringsKt;

public final class VodMapper {

    /**
     * Sole instance; the constructor is private, and parseTitles calls toTitle through this field.
     */
    public static final VodMapper INSTANCE = new VodMapper();

    /**
     * Captures the season (1–3 digits) and episode (1–4 digits) from text such as "S01E05" or "S1
     * E12", with optional whitespace between the two parts.
     */
    private static final RegexWrapper episodeRegex;
    /**
     * Matches a whole four-digit year starting with 19 or 20; toTitle keeps the last such match in
     * the title.
     */
    private static final RegexWrapper yearRegex;
    /**
     * Matches a year at the very end of a title, led by a hyphen, an en dash or an open
     * parenthesis. For example, " (1999)" or " - 2020" is matched so it can be stripped from the
     * display name.
     */
    private static final RegexWrapper trailingYear;

    static {
        Pattern compile = Pattern.compile("S(\\d{1,3})\\s*E(\\d{1,4})", 66);
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        episodeRegex = new RegexWrapper(compile);
        yearRegex = new RegexWrapper("\\b(19|20)\\d{2}\\b");
        trailingYear = new RegexWrapper("\\s*[-–(]\\s*(19|20)\\d{2}\\s*\\)?\\s*$");
    }

    private VodMapper() {
    }

    /**
     * Returns an empty list when Gson yields no array. Otherwise it returns one VodGroup per input
     * group that still has at least one tag after filtering, keeping the input order.
     */
    public final List<VodGroup> parseGroups(String json, Gson gson) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(gson, "gson");
        VodGroupBean[] objFromJson = gson.fromJson(json, VodGroupBean[].class);
        List listEmptyList = EmptyList.INSTANCE;
        if (objFromJson == null) {
            return listEmptyList;
        }
        ArrayList arrayList = new ArrayList();
        for (VodGroupBean vodGroupBean : objFromJson) {
            // A group with no items list counts as empty, so it gets no VodGroup and is left out.
            List items = vodGroupBean.getItems();
            if (items == null) {
                items = listEmptyList;
            }
            ArrayList arrayList2 = new ArrayList();
            for (Object obj : items) {
                // Tags whose URL is null or blank are dropped before mapping, which is why the
                // later non-null check on the URL always holds.
                String url = ((VodTagBean) obj).getUrl();
                if (url != null && !StringsKt.isBlank(url)) {
                    arrayList2.add(obj);
                }
            }
            ArrayList arrayList3 = new ArrayList(CollectionUtils.sizeOrDefault(arrayList2));
            Iterator it = arrayList2.iterator();
            while (it.hasNext()) {
                VodTagBean vodTagBean = (VodTagBean) it.next();
                VodNameBean description = vodTagBean.getDescription();
                // A missing description or description text becomes "", which falls through every
                // test below to the category "all".
                String lowerCase = (description != null ? description.getInit() : null) != null ? description.getInit().toLowerCase(Locale.ROOT) : "";
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                // Category from the tag suffix, or from the group name for "iptv:" tags
                String str = lowerCase.endsWith(":movie") ? "movie" : lowerCase.endsWith(":series") ? "series" : (KotlinStrings.startsWith(lowerCase, "iptv:", false) && (vodGroupBean.getGroupName() != null ? vodGroupBean.getGroupName() : "").equalsIgnoreCase("filmes")) ? "movie" : (KotlinStrings.startsWith(lowerCase, "iptv:", false) && (vodGroupBean.getGroupName() != null ? vodGroupBean.getGroupName() : "").equalsIgnoreCase("series")) ? "series" : "all";
                int id = vodTagBean.getId();
                VodNameBean name = vodTagBean.getName();
                String init = name != null ? name.getInit() : null;
                String strTrim = init != null ? StringsKt.trim(init).toString() : null;
                if (strTrim == null) {
                    strTrim = "";
                }
                // Both null and blank names end up as "Lista", because null is first turned into
                // "" and then caught by the blank test.
                if (StringsKt.isBlank(strTrim)) {
                    strTrim = "Lista";
                }
                String url2 = vodTagBean.getUrl();
                // The URL is stored untrimmed, unlike the name.
                Intrinsics.checkNotNull(url2);
                arrayList3.add(new VodTag(id, strTrim, url2, str));
            }
            VodGroup vodGroup = null;
            // Groups whose tags were all filtered out become null and are skipped below.
            if (!arrayList3.isEmpty()) {
                int groupId = vodGroupBean.getGroupId();
                String groupName = vodGroupBean.getGroupName();
                String strTrim2 = groupName != null ? StringsKt.trim(groupName).toString() : null;
                if (strTrim2 == null) {
                    strTrim2 = "";
                }
                if (StringsKt.isBlank(strTrim2)) {
                    // For example, group id 7 with a blank name is shown as "Grupo 7".
                    strTrim2 = "Grupo " + vodGroupBean.getGroupId();
                }
                vodGroup = new VodGroup(groupId, strTrim2, arrayList3);
            }
            if (vodGroup != null) {
                arrayList.add(vodGroup);
            }
        }
        return arrayList;
    }

    /**
     * Titles for which toTitle returns null, because no source had an address, are left out of the
     * result.
     */
    public final List<VodTitle> parseTitles(String json, Gson gson) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(gson, "gson");
        VodTitleBean[] objFromJson = gson.fromJson(json, VodTitleBean[].class);
        if (objFromJson == null) {
            return EmptyList.INSTANCE;
        }
        ArrayList arrayList = new ArrayList();
        for (VodTitleBean vodTitleBean : objFromJson) {
            VodTitle title = INSTANCE.toTitle(vodTitleBean);
            if (title != null) {
                arrayList.add(title);
            }
        }
        return arrayList;
    }

    /**
     * Builds one VodEpisode per source with a non-blank address and sorts them. It then derives
     * the display name, year, series flag and artwork. Returns null when no episode remains.
     */
    public final VodTitle toTitle(VodTitleBean b) {
        String big;
        int intOrNull;
        int intOrNull2;
        String small;
        Intrinsics.checkNotNullParameter(b, "b");
        List sources = b.getSources();
        if (sources == null) {
            sources = EmptyList.INSTANCE;
        }
        ArrayList arrayList = new ArrayList();
        for (Object obj : sources) {
            String address = ((VodSourceBean) obj).getAddress();
            if (address != null && !StringsKt.isBlank(address)) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList(CollectionUtils.sizeOrDefault(arrayList));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            VodSourceBean vodSourceBean = (VodSourceBean) it.next();
            RegexWrapper regexWrapper = episodeRegex;
            String subTitle = vodSourceBean.getSubTitle();
            if (subTitle == null) {
                subTitle = "";
            }
            // A null subtitle is matched as "", so it yields no match and the season and episode
            // stay 0.
            Matcher matcher = regexWrapper.pattern.matcher(subTitle);
            Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
            // Only the first match in the subtitle is used. For "T1 S02E07 extra", the season is 2
            // and the episode is 7.
            MatchResultImpl episodeMatch = matcher.find(0) ? new MatchResultImpl(matcher, subTitle) : null;
            long id = vodSourceBean.getId();
            String address2 = vodSourceBean.getAddress();
            Intrinsics.checkNotNull(address2);
            // The address is trimmed for the episode, but the blank check above ran on the
            // untrimmed value.
            String strTrim5 = StringsKt.trim(address2).toString();
            String subTitle2 = vodSourceBean.getSubTitle();
            String strTrim6 = subTitle2 != null ? StringsKt.trim(subTitle2).toString() : null;
            if (strTrim6 == null) {
                strTrim6 = "";
            }
            intOrNull = 0;
            if (episodeMatch != null) {
                // Group values are created on first access
                if (episodeMatch.groupValues == null) {
                    episodeMatch.groupValues = new MatchGroups(episodeMatch);
                }
                MatchGroups groupValues = episodeMatch.groupValues;
                Intrinsics.checkNotNull(groupValues);
                // Group 1 is the season digits. If parsing them fails, the season stays 0.
                String seasonText = (String) groupValues.get(1);
                if (seasonText != null) {
                    Integer seasonNumber = IntParser.toIntOrNull(seasonText);
                    if (seasonNumber != null) {
                        intOrNull = seasonNumber;
                    }
                }
            }
            intOrNull2 = 0;
            if (episodeMatch != null) {
                if (episodeMatch.groupValues == null) {
                    episodeMatch.groupValues = new MatchGroups(episodeMatch);
                }
                MatchGroups groupValues = episodeMatch.groupValues;
                Intrinsics.checkNotNull(groupValues);
                // Group 2 is the episode digits, read from the same match object whose group
                // values were built just above.
                String episodeText = (String) groupValues.get(2);
                if (episodeText != null) {
                    Integer episodeNumber = IntParser.toIntOrNull(episodeText);
                    if (episodeNumber != null) {
                        intOrNull2 = episodeNumber;
                    }
                }
            }
            long duration = vodSourceBean.getDuration();
            List subtitles = vodSourceBean.getSubtitles();
            if (subtitles == null) {
                subtitles = EmptyList.INSTANCE;
            }
            ArrayList arrayList3 = new ArrayList();
            // Subtitles with a null or blank URL are discarded. For the rest, a missing language
            // or label becomes "".
            for (Object obj2 : subtitles) {
                String url = ((VodSubtitleBean) obj2).getUrl();
                if (url != null && !StringsKt.isBlank(url)) {
                    arrayList3.add(obj2);
                }
            }
            ArrayList arrayList4 = new ArrayList(CollectionUtils.sizeOrDefault(arrayList3));
            Iterator it2 = arrayList3.iterator();
            while (it2.hasNext()) {
                VodSubtitleBean vodSubtitleBean = (VodSubtitleBean) it2.next();
                String url2 = vodSubtitleBean.getUrl();
                Intrinsics.checkNotNull(url2);
                String strTrim7 = StringsKt.trim(url2).toString();
                String lang = vodSubtitleBean.getLang();
                String strTrim8 = lang != null ? StringsKt.trim(lang).toString() : null;
                if (strTrim8 == null) {
                    strTrim8 = "";
                }
                String label = vodSubtitleBean.getLabel();
                String strTrim9 = label != null ? StringsKt.trim(label).toString() : null;
                if (strTrim9 == null) {
                    strTrim9 = "";
                }
                arrayList4.add(new VodSubtitle(strTrim7, strTrim8, strTrim9));
            }
            arrayList2.add(new VodEpisode(id, strTrim5, strTrim6, intOrNull, intOrNull2, duration, arrayList4));
        }
        // The episodes are sorted by a comparator built from three key extractors. Only after
        // sorting is the list checked for emptiness.
        List sortedWith = CollectionsKt.sortedWith(arrayList2, d_2.i(new KeyExtractor(8), new KeyExtractor(9), new KeyExtractor(10)));
        if (sortedWith.isEmpty()) {
            return null;
        }
        VodNameBean name = b.getName();
        String init = name != null ? name.getInit() : null;
        String strTrim10 = init != null ? StringsKt.trim(init).toString() : null;
        if (strTrim10 == null) {
            strTrim10 = "";
        }
        if (StringsKt.isBlank(strTrim10)) {
            // A blank title name falls back to the label of the last episode in sorted order, and
            // then to "Sem título" if that is blank too.
            strTrim10 = ((VodEpisode) CollectionsKt.last(sortedWith)).getLabel();
        }
        if (StringsKt.isBlank(strTrim10)) {
            strTrim10 = "Sem título";
        }
        // Take the last year mentioned in the title
        if (strTrim10.length() < 0) {
            throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + strTrim10.length());
        }
        // Every year match in the name is walked through, and only the final one is kept in
        // lastMatch.
        RegexFindSequence findSequence = new RegexFindSequence(yearRegex, 2, strTrim10);
        NextMatchFunction nextMatch = NextMatchFunction.INSTANCE;
        MatchSequenceAdapter matchSequence = new MatchSequenceAdapter(findSequence);
        SequenceIterator matches = new SequenceIterator(matchSequence);
        Object lastMatch = null;
        while (matches.hasNext()) {
            lastMatch = matches.next();
        }
        MatchResultImpl yearMatch = (MatchResultImpl) lastMatch;
        String group;
        if (yearMatch != null) {
            // group() is the whole match, so the year string holds the four digits, or "" when no
            // year was found.
            group = yearMatch.matcher.group();
            Intrinsics.checkNotNullExpressionValue(group, "group(...)");
        } else {
            group = "";
        }
        // This strips a trailing year from the name. For example, "Matrix (1999)" becomes
        // "Matrix", while the year "1999" was already captured above.
        String strReplaceAll = trailingYear.pattern.matcher(strTrim10).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(strReplaceAll, "replaceAll(...)");
        // After trimming, each ASCII hyphen is replaced with an en dash (char 8211), and the
        // result is trimmed again.
        String string = StringsKt.trim(StringsKt.replace(StringsKt.trim(strReplaceAll).toString(), '-', (char) 8211)).toString();
        if (StringsKt.isBlank(string)) {
            // If stripping leaves nothing, such as a name that was only "(2020)", the full trimmed
            // name is used instead.
            string = strTrim10;
        }
        List list = sortedWith;
        // The flag passed to VodTitle is true when there are several episodes, or when the only
        // episode has a season above 0. A single source without an SxxEyy marker gives false.
        boolean z = list.size() > 1 || (!list.isEmpty() && ((VodEpisode) list.get(0)).getSeason() > 0);
        int chid = b.getChid();
        String description = b.getDescription();
        String strTrim11 = description != null ? StringsKt.trim(description).toString() : null;
        if (strTrim11 == null) {
            strTrim11 = "";
        }
        VodLogoBean logo = b.getLogo();
        ImageBean image = logo != null ? logo.getImage() : null;
        // The small image falls back to the big one, then to "". The big image below mirrors this,
        // falling back to the small one. Each field is therefore empty only when neither image is
        // usable.
        if (image == null || (small = image.getSmall()) == null || StringsKt.isBlank(small)) {
            VodLogoBean logo2 = b.getLogo();
            ImageBean image2 = logo2 != null ? logo2.getImage() : null;
            small = image2 != null ? image2.getBig() : null;
            if (small == null) {
                small = "";
            }
        }
        VodLogoBean logo3 = b.getLogo();
        ImageBean image3 = logo3 != null ? logo3.getImage() : null;
        if (image3 == null || (big = image3.getBig()) == null || StringsKt.isBlank(big)) {
            VodLogoBean logo4 = b.getLogo();
            ImageBean image4 = logo4 != null ? logo4.getImage() : null;
            big = image4 != null ? image4.getSmall() : null;
            if (big == null) {
                big = "";
            }
        }
        return new VodTitle(chid, string, group, strTrim11, small, big, z, sortedWith);
    }

    /**
     * Wraps the episode id in a Long so it can act as a Comparable sort key.
     */
    public static final Comparable sortKeyId(VodEpisode it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return Long.valueOf(it.getId());
    }

    /**
     * Wraps the episode number in an Integer sort key. It is 0 when the subtitle had no episode
     * marker.
     */
    public static final Comparable sortKeyEpisode(VodEpisode it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return Integer.valueOf(it.getEpisode());
    }

    /**
     * Wraps the season number in an Integer sort key. It is 0 when the subtitle had no season
     * marker.
     */
    public static final Comparable sortKeySeason(VodEpisode it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return Integer.valueOf(it.getSeason());
    }
}
