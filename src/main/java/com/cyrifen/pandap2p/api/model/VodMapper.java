/*
 * Turns Gson-parsed JSON arrays into VodGroup and VodTitle models. parseGroups reads group beans
 * and keeps only items that have a URL, giving each a kind and a label. Groups left with no tags
 * are dropped. parseTitles sends each title bean through toTitle and drops any that yield null.
 * toTitle keeps only sources with an address, reads season and episode numbers from each subtitle,
 * and sorts them. It then works out the display name, the year, a series flag and image fallbacks.
 * The only shared state is the singleton and three precompiled patterns, so no particular call
 * order is needed.
 */
package com.cyrifen.pandap2p.api.model;

import com.google.gson.Gson;
import com.cyrifen.pandap2p.model.VodEpisode;
import com.cyrifen.pandap2p.model.VodGroup;
import com.cyrifen.pandap2p.model.VodTag;
import com.cyrifen.pandap2p.model.VodTitle;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VodMapper {
   public static final VodMapper INSTANCE = new VodMapper();
   /**
    * Matches markers like "S02E10" or "s2 e10" in any letter case; group 1 is the season (up to 3
    * digits) and group 2 the episode (up to 4 digits).
    */
   private static final Pattern episodeRegex = Pattern.compile("S(\\d{1,3})\\s*E(\\d{1,4})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
   /**
    * Matches a standalone four-digit year from 1900 to 2099.
    */
   private static final Pattern yearRegex = Pattern.compile("\\b(19|20)\\d{2}\\b");
   /**
    * Matches a year at the very end, preceded by a hyphen, en dash or "(" and optionally closed by
    * ")": "Movie (2019)" and "Movie - 2019" both match.
    */
   private static final Pattern trailingYear = Pattern.compile("\\s*[-–(]\\s*(19|20)\\d{2}\\s*\\)?\\s*$");

   private VodMapper() {
   }

   /**
    * This and the next two methods are sort-key extractors used by the comparator in toTitle.
    */
   public static Comparable seasonSortKey(VodEpisode episode) {
      return seasonOf(episode);
   }

   public static Comparable idSortKey(VodEpisode episode) {
      return idOf(episode);
   }

   public static Comparable episodeSortKey(VodEpisode episode) {
      return episodeOf(episode);
   }

   public final List<VodGroup> parseGroups(String json, Gson gson) {
      Intrinsics.checkNotNullParameter(json, "json");
      Intrinsics.checkNotNullParameter(gson, "gson");
      // A null array gives an empty list instead of an exception.
      VodGroupBean[] arr = (VodGroupBean[])gson.fromJson(json, VodGroupBean[].class);
      List empty = CollectionsKt.emptyList();
      if (arr == null) {
         return (List)empty;
      }
      List<VodGroup> groups = new ArrayList<>();

      for(VodGroupBean group : arr) {
         // A group with null items ends up with no tags and is dropped below.
         Iterable items = (Iterable)(group.getItems() != null ? group.getItems() : empty);
         List<VodTagBean> withUrl = new ArrayList<>();

         for(Object element : items) {
            VodTagBean item = (VodTagBean)element;
            String url = item.getUrl();
            // Items with a null or blank URL are skipped, which is what makes the non-null check
            // on the URL below hold.
            if (url != null && !StringsKt.isBlank(url)) {
               withUrl.add(item);
            }
         }

         List<VodTag> tags = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(withUrl, 10));

         for(VodTagBean tag : withUrl) {
            String marker = tag.getDescription() != null ? tag.getDescription().getInit() : null;
            if (marker == null) {
               marker = "";
            }

            String lowerMarker = marker.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerMarker, "toLowerCase(...)");
            // classify from the description suffix, falling back to the group name for "iptv:" entries
            String kind;
            // The ":movie" and ":series" suffixes win first. An "iptv:" prefix is classified by
            // the group name, ignoring case: "iptv:x" in group "Filmes" gives movie, and in any
            // other group gives "all".
            if (lowerMarker.endsWith(":movie")) {
               kind = "movie";
            } else if (lowerMarker.endsWith(":series")) {
               kind = "series";
            } else if (StringsKt.startsWith(lowerMarker, "iptv:", false)
               && (group.getGroupName() != null ? group.getGroupName() : "").equalsIgnoreCase("filmes")) {
               kind = "movie";
            } else if (StringsKt.startsWith(lowerMarker, "iptv:", false)
               && (group.getGroupName() != null ? group.getGroupName() : "").equalsIgnoreCase("series")) {
               kind = "series";
            } else {
               kind = "all";
            }

            int id = tag.getId();
            String label = tag.getName() != null && tag.getName().getInit() != null
               ? StringsKt.trim(tag.getName().getInit()).toString()
               : null;
            if (label == null) {
               label = "";
            }

            // A missing or blank name, after trimming, becomes "Lista".
            if (StringsKt.isBlank(label)) {
               label = "Lista";
            }

            String url = tag.getUrl();
            Intrinsics.checkNotNull(url);
            tags.add(new VodTag(id, label, url, kind));
         }

         VodGroup result;
         // Groups whose items all lacked URLs are omitted from the result.
         if (tags.isEmpty()) {
            result = null;
         } else {
            int groupId = group.getGroupId();
            String groupName = group.getGroupName() != null ? StringsKt.trim(group.getGroupName()).toString() : null;
            if (groupName == null) {
               groupName = "";
            }

            if (StringsKt.isBlank(groupName)) {
               // A blank group name becomes "Grupo " plus the id, so id 7 gives "Grupo 7".
               groupName = "Grupo " + group.getGroupId();
            }

            result = new VodGroup(groupId, groupName, tags);
         }

         if (result != null) {
            groups.add(result);
         }
      }

      return groups;
   }

   public final List<VodTitle> parseTitles(String json, Gson gson) {
      Intrinsics.checkNotNullParameter(json, "json");
      Intrinsics.checkNotNullParameter(gson, "gson");
      VodTitleBean[] beans = (VodTitleBean[])gson.fromJson(json, VodTitleBean[].class);
      if (beans == null) {
         return CollectionsKt.emptyList();
      } else {
         List<VodTitle> titles = new ArrayList<>();

         for(VodTitleBean bean : beans) {
            // A title with no playable sources comes back null and is skipped.
            VodTitle title = INSTANCE.toTitle(bean);
            if (title != null) {
               titles.add(title);
            }
         }

         return titles;
      }
   }

   public final VodTitle toTitle(VodTitleBean b) {
      Intrinsics.checkNotNullParameter(b, "b");
      Iterable sources = b.getSources() != null ? b.getSources() : CollectionsKt.emptyList();
      List<VodSourceBean> withAddress = new ArrayList<>();

      for(Object element : sources) {
         VodSourceBean source = (VodSourceBean)element;
         String address = source.getAddress();
         if (address != null && !StringsKt.isBlank(address)) {
            withAddress.add(source);
         }
      }

      List<VodEpisode> unsorted = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(withAddress, 10));

      for(VodSourceBean s : withAddress) {
         String subTitle = s.getSubTitle();
         if (subTitle == null) {
            subTitle = "";
         }

         Matcher matcher = episodeRegex.matcher(subTitle);
         Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
         // find(0) resets the matcher and takes only the first marker; with no match, season and
         // episode stay 0.
         Matcher found = !matcher.find(0) ? null : matcher;
         long id = s.getId();
         String address = s.getAddress();
         Intrinsics.checkNotNull(address);
         String trimmedAddress = StringsKt.trim(address).toString();
         // The label is the trimmed raw subtitle; a null subtitle gives an empty label.
         String label = s.getSubTitle() == null ? null : StringsKt.trim(s.getSubTitle()).toString();

         int season = 0;
         if (found != null) {
            String value = found.group(1);
            if (value != null) {
               Integer parsed = StringsKt.toIntOrNull(value);
               if (parsed != null) {
                  season = parsed;
               }
            }
         }

         int episode = 0;
         if (found != null) {
            String value = found.group(2);
            if (value != null) {
               Integer parsed = StringsKt.toIntOrNull(value);
               if (parsed != null) {
                  episode = parsed;
               }
            }
         }

         long duration = s.getDuration();
         unsorted.add(new VodEpisode(id, trimmedAddress, label == null ? "" : label, season, episode, duration));
      }

      // Sorts ascending by season, then episode, then id. Sources without a marker (0/0) come
      // first, so S1E2, an unmarked source and S1E1 end up as unmarked, S1E1, S1E2.
      List episodes = CollectionsKt.sortedWith(
         unsorted,
         ComparisonsKt.compareBy(new Function1[]{
            item -> seasonSortKey((VodEpisode)item),
            item -> episodeSortKey((VodEpisode)item),
            item -> idSortKey((VodEpisode)item)
         })
      );
      // Null means the title had no source with a usable address.
      if (episodes.isEmpty()) {
         return null;
      } else {
         String baseName = b.getName() != null && b.getName().getInit() != null
            ? StringsKt.trim(b.getName().getInit()).toString()
            : null;
         if (baseName == null) {
            baseName = "";
         }

         // If the name is missing or blank, the first sorted episode's label is used; if that is
         // also blank, "Sem título" is used.
         if (StringsKt.isBlank(baseName)) {
            baseName = ((VodEpisode)CollectionsKt.first(episodes)).getLabel();
         }

         if (StringsKt.isBlank(baseName)) {
            baseName = "Sem título";
         }

         // the last year found in the name is used
         Matcher matches = yearRegex.matcher(baseName);
         String year = "";
         // Keeps the last year found, so "Show 1999 (2005)" gives "2005"; with no match the year
         // stays empty.
         while (matches.find()) {
            year = matches.group();
         }

         String clean = trailingYear.matcher(baseName).replaceAll("");
         Intrinsics.checkNotNullExpressionValue(clean, "replaceAll(...)");
         // After the trailing year is stripped, hyphens become en dashes: "Spider-Man (2002)"
         // gives "Spider–Man".
         clean = StringsKt.trim(StringsKt.trim(clean).toString().replace('-', '–')).toString();
         // A name made only of a year, like "(2019)", strips to blank, so the original name is
         // used instead.
         if (StringsKt.isBlank(clean)) {
            clean = baseName;
         }

         boolean isSeries;
         // A title counts as a series if it has more than one episode, or one episode with a
         // season number above 0.
         if (episodes.size() > 1) {
            isSeries = true;
         } else {
            boolean anySeason = false;
            Iterator iterator = episodes.iterator();
            while (iterator.hasNext()) {
               if (((VodEpisode)iterator.next()).getSeason() > 0) {
                  anySeason = true;
                  break;
               }
            }

            isSeries = anySeason;
         }

         int chid = b.getChid();
         String description = b.getDescription();
         String descriptionText = description != null ? StringsKt.trim(description).toString() : null;
         if (descriptionText == null) {
            descriptionText = "";
         }

         // Uses the small image if it is non-blank, otherwise the big image (which may itself be
         // blank), and an empty string if there is no logo or image.
         String smallImage = b.getLogo() != null
                  && b.getLogo().getImage() != null
                  && b.getLogo().getImage().getSmall() != null
                  && !StringsKt.isBlank(b.getLogo().getImage().getSmall())
               ? b.getLogo().getImage().getSmall()
               : (
                  b.getLogo() != null && b.getLogo().getImage() != null && b.getLogo().getImage().getBig() != null
                     ? b.getLogo().getImage().getBig()
                     : ""
               );
         // Uses the big image if it is non-blank, otherwise the small image; a null result is
         // replaced by an empty string below.
         String bigImage = b.getLogo() != null
                  && b.getLogo().getImage() != null
                  && b.getLogo().getImage().getBig() != null
                  && !StringsKt.isBlank(b.getLogo().getImage().getBig())
               ? b.getLogo().getImage().getBig()
               : (
                  b.getLogo() != null && b.getLogo().getImage() != null
                     ? b.getLogo().getImage().getSmall()
                     : null
               );
         if (bigImage == null) {
            bigImage = "";
         }

         return new VodTitle(chid, clean, year, descriptionText, smallImage, bigImage, isSeries, episodes);
      }
   }

   /**
    * Boxes the id as a Comparable for the sort; a null episode throws here.
    */
   private static final Comparable idOf(VodEpisode it) {
      Intrinsics.checkNotNullParameter(it, "it");
      return it.getId();
   }

   private static final Comparable seasonOf(VodEpisode it) {
      Intrinsics.checkNotNullParameter(it, "it");
      return it.getSeason();
   }

   private static final Comparable episodeOf(VodEpisode it) {
      Intrinsics.checkNotNullParameter(it, "it");
      return it.getEpisode();
   }
}
