package com.cyrifen.pandap2p.api.model;

import com.google.gson.Gson;
import com.cyrifen.pandap2p.model.VodEpisode;
import com.cyrifen.pandap2p.model.VodGroup;
import com.cyrifen.pandap2p.model.VodTag;
import com.cyrifen.pandap2p.model.VodTitle;

import checks.KotlinChecks;

import collections.CollectionUtils;
import collections.Defaults;
import collections.ListUtils;
import collections.SequenceWrapper;

import comparisons.SortKeysComparator;

import functions.ImageTarget;

import lambdas.MatchSequenceSource;

import sequences.SequenceIterator;

import text.MatchGroups;
import text.MatchResultImpl;
import text.NextMatch;
import text.NumberParser;
import text.Regex;
import text.StringUtils;
import text.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VodMapper {
   public static final VodMapper INSTANCE = new VodMapper();
   // 66 = CASE_INSENSITIVE | UNICODE_CASE
   private static final Regex episodeRegex = new Regex(Pattern.compile("S(\\d{1,3})\\s*E(\\d{1,4})", 66));
   private static final Regex yearRegex = new Regex("\\b(19|20)\\d{2}\\b");
   private static final Regex trailingYear = new Regex("\\s*[-–(]\\s*(19|20)\\d{2}\\s*\\)?\\s*$");

   private VodMapper() {
   }

   /**
    * Sort key used by the comparator in toTitle. It is a season number, where 0 means no SxxEyy
    * tag was found.
    */
   public static Comparable seasonSortKey(VodEpisode episode) {
      return seasonSortKey$lambda$0(episode);
   }

   public static Comparable idSortKey(VodEpisode episode) {
      return idSortKey$lambda$2(episode);
   }

   public static Comparable episodeSortKey(VodEpisode episode) {
      return episodeSortKey$lambda$1(episode);
   }

   public final List<VodGroup> parseGroups(String json, Gson gson) {
      KotlinChecks.checkNotNullParameter(json, "json");
      KotlinChecks.checkNotNullParameter(gson, "gson");
      VodGroupBean[] arr = (VodGroupBean[])gson.fromJson(json, VodGroupBean[].class);
      Defaults empty = Defaults.EMPTY;
      // Gson yields null for an empty or literal "null" payload. That case gives an empty list
      // instead of failing.
      if (arr == null) {
         return (List)empty;
      }
      List<VodGroup> groups = new ArrayList<>();

      for(VodGroupBean group : arr) {
         Iterable items = (Iterable)(group.getItems() != null ? group.getItems() : empty);
         List<VodTagBean> withUrl = new ArrayList<>();

         for(Object element : items) {
            VodTagBean item = (VodTagBean)element;
            String url = item.getUrl();
            if (url != null && !StringUtils.isBlank((CharSequence)url)) {
               withUrl.add(item);
            }
         }

         List<VodTag> tags = new ArrayList<>(CollectionUtils.sizeOf(withUrl));

         for(VodTagBean tag : withUrl) {
            String marker = tag.getDescription() != null ? tag.getDescription().getInit() : null;
            if (marker == null) {
               marker = "";
            }

            String ln1 = marker.toLowerCase(Locale.ROOT);
            KotlinChecks.checkNotNullExpressionValue(ln1, "toLowerCase(...)");
            // classify from the description suffix, falling back to the group name for "iptv:" entries
            String kind;
            // The description suffix takes priority over the group name. The "iptv:" fallback
            // applies only to groups named "filmes" or "series", compared case-insensitively.
            // Anything else gets "all".
            if (ln1.endsWith(":movie")) {
               kind = "movie";
            } else if (ln1.endsWith(":series")) {
               kind = "series";
            } else if (Strings.startsWith(ln1, "iptv:", false)
               && (group.getGroupName() != null ? group.getGroupName() : "").equalsIgnoreCase("filmes")) {
               kind = "movie";
            } else if (Strings.startsWith(ln1, "iptv:", false)
               && (group.getGroupName() != null ? group.getGroupName() : "").equalsIgnoreCase("series")) {
               kind = "series";
            } else {
               kind = "all";
            }

            int id = tag.getId();
            String label = tag.getName() != null && tag.getName().getInit() != null
               ? StringUtils.trim((CharSequence)tag.getName().getInit()).toString()
               : null;
            if (label == null) {
               label = "";
            }

            if (StringUtils.isBlank((CharSequence)label)) {
               // A tag with a missing or blank name is shown as "Lista".
               label = "Lista";
            }

            String url = tag.getUrl();
            // Cannot be null, because the filter above kept only tags with a non-blank URL.
            KotlinChecks.checkNotNull(url);
            tags.add(new VodTag(id, label, url, kind));
         }

         VodGroup result;
         // A group whose tags all lack a URL is dropped entirely rather than returned empty.
         if (tags.isEmpty()) {
            result = null;
         } else {
            int gid = group.getGroupId();
            String gn = group.getGroupName() != null ? StringUtils.trim((CharSequence)group.getGroupName()).toString() : null;
            if (gn == null) {
               gn = "";
            }

            if (StringUtils.isBlank((CharSequence)gn)) {
               // A blank group name becomes "Grupo " plus its id, for example "Grupo 7".
               gn = "Grupo " + group.getGroupId();
            }

            result = new VodGroup(gid, gn, tags);
         }

         if (result != null) {
            groups.add(result);
         }
      }

      return groups;
   }

   public final List<VodTitle> parseTitles(String json, Gson gson) {
      KotlinChecks.checkNotNullParameter(json, "json");
      KotlinChecks.checkNotNullParameter(gson, "gson");
      VodTitleBean[] beans = (VodTitleBean[])gson.fromJson(json, VodTitleBean[].class);
      if (beans == null) {
         return (List)Defaults.EMPTY;
      } else {
         List<VodTitle> titles = new ArrayList<>();

         for(VodTitleBean bean : beans) {
            VodTitle title = INSTANCE.toTitle(bean);
            if (title != null) {
               titles.add(title);
            }
         }

         return titles;
      }
   }

   /**
    * Builds one title from its sources and keeps only sources with a non-blank address. Returns
    * null when none remain, which callers treat as "skip this title".
    */
   public final VodTitle toTitle(VodTitleBean b) {
      KotlinChecks.checkNotNullParameter(b, "b");
      Iterable sources = (Iterable)(b.getSources() != null ? b.getSources() : Defaults.EMPTY);
      List<VodSourceBean> withAddress = new ArrayList<>();

      for(Object element : sources) {
         VodSourceBean source = (VodSourceBean)element;
         String address = source.getAddress();
         if (address != null && !StringUtils.isBlank((CharSequence)address)) {
            withAddress.add(source);
         }
      }

      List<VodEpisode> unsorted = new ArrayList<>(CollectionUtils.sizeOf(withAddress));

      for(VodSourceBean s : withAddress) {
         String subTitle = s.getSubTitle();
         if (subTitle == null) {
            subTitle = "";
         }

         Regex rx = episodeRegex;
         Matcher matcher = rx.nativePattern.matcher(subTitle);
         KotlinChecks.checkNotNullExpressionValue(matcher, "matcher(...)");
         // Takes the first SxxEyy anywhere in the subtitle. With the case-insensitive flag,
         // "s01e02" also matches. Season and episode stay 0 when nothing matches.
         MatchResultImpl ma = !matcher.find(0) ? null : new MatchResultImpl(matcher, subTitle);
         long id = s.getId();
         String address = s.getAddress();
         // Cannot be null, because the filter above kept only sources with a non-blank address.
         KotlinChecks.checkNotNull(address);
         String trimmedAddress = StringUtils.trim((CharSequence)address).toString();
         String label = s.getSubTitle() == null ? null : StringUtils.trim((CharSequence)s.getSubTitle()).toString();

         int season = 0;
         if (ma != null) {
            if (ma.groupValues == null) {
               ma.groupValues = new MatchGroups(ma);
            }

            MatchGroups values = ma.groupValues;
            KotlinChecks.checkNotNull(values);
            String value = (String)values.get(1);
            if (value != null) {
               // The pattern allows at most 3 or 4 digits, so the parsed number always fits in an
               // int.
               Integer parsed = NumberParser.parseIntOrNull(value);
               if (parsed != null) {
                  season = parsed;
               }
            }
         }

         int episode = 0;
         if (ma != null) {
            if (ma.groupValues == null) {
               ma.groupValues = new MatchGroups(ma);
            }

            MatchGroups values = ma.groupValues;
            KotlinChecks.checkNotNull(values);
            String value = (String)values.get(2);
            if (value != null) {
               Integer parsed = NumberParser.parseIntOrNull(value);
               if (parsed != null) {
                  episode = parsed;
               }
            }
         }

         long duration = s.getDuration();
         unsorted.add(new VodEpisode(id, trimmedAddress, label == null ? "" : label, season, episode, duration));
      }

      // Sorts by season, then episode, then id. Sources whose subtitle has no SxxEyy tag get
      // season 0 and episode 0, so they sort before numbered episodes, in id order.
      List episodes = ListUtils.sortedWith(
         unsorted,
         new SortKeysComparator(0, new ImageTarget[]{
            item -> seasonSortKey((VodEpisode)item),
            item -> episodeSortKey((VodEpisode)item),
            item -> idSortKey((VodEpisode)item)
         })
      );
      if (episodes.isEmpty()) {
         return null;
      } else {
         String baseName = b.getName() != null && b.getName().getInit() != null
            ? StringUtils.trim((CharSequence)b.getName().getInit()).toString()
            : null;
         if (baseName == null) {
            baseName = "";
         }

         if (StringUtils.isBlank((CharSequence)baseName)) {
            // Falls back to the subtitle of the first episode after sorting, so it depends on the
            // sort order above.
            baseName = ((VodEpisode)ListUtils.first(episodes)).getLabel();
         }

         if (StringUtils.isBlank((CharSequence)baseName)) {
            baseName = "Sem título";
         }

         // the last year found in the name is used
         Regex years = yearRegex;
         if (baseName.length() < 0) {
            throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + baseName.length());
         }

         MatchSequenceSource matchSource = new MatchSequenceSource(years, 2, baseName);
         NextMatch nextMatch = NextMatch.INSTANCE;
         SequenceWrapper matchSequence = new SequenceWrapper(matchSource);
         SequenceIterator matches = new SequenceIterator(matchSequence);
         Object last;
         if (!matches.hasNext()) {
            last = null;
         } else {
            last = matches.next();
            while (matches.hasNext()) {
               last = matches.next();
            }
         }

         MatchResultImpl ym = (MatchResultImpl)last;
         String ys;
         if (ym != null) {
            // The whole four-digit match, for example "1999", or an empty string when the name
            // holds no year.
            ys = ym.matcher.group();
            KotlinChecks.checkNotNullExpressionValue(ys, "group(...)");
         } else {
            ys = "";
         }

         // Strips only a year at the very end, with an optional dash or parenthesis before it. For
         // example, "Matrix (1999)" becomes "Matrix" and "Dune - 2021" becomes "Dune", but a year
         // in the middle of the name stays.
         String clean = trailingYear.nativePattern.matcher((CharSequence)baseName).replaceAll("");
         KotlinChecks.checkNotNullExpressionValue(clean, "replaceAll(...)");
         // After trimming, every remaining hyphen is turned into an en dash, so "Spider-Man" comes
         // out as "Spider–Man".
         clean = StringUtils.trim((CharSequence)StringUtils.replaceChar(StringUtils.trim(clean).toString(), '-', '–')).toString();
         // If the name was only a year, such as "2019", stripping leaves nothing. The untouched
         // base name is kept instead, and its hyphens are not replaced.
         if (StringUtils.isBlank((CharSequence)clean)) {
            clean = baseName;
         }

         boolean isSeries;
         // A title counts as a series when it has more than one playable source. A single source
         // counts only if its season is above zero, so "S00E01" alone is not a series.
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
         String descriptionText = description != null ? StringUtils.trim((CharSequence)description).toString() : null;
         if (descriptionText == null) {
            descriptionText = "";
         }

         // The small image falls back to the big one even when the big one is blank. The big image
         // falls back to the small one, and then to an empty string.
         String smallImage = b.getLogo() != null
                  && b.getLogo().getImage() != null
                  && b.getLogo().getImage().getSmall() != null
                  && !StringUtils.isBlank((CharSequence)b.getLogo().getImage().getSmall())
               ? b.getLogo().getImage().getSmall()
               : (
                  b.getLogo() != null && b.getLogo().getImage() != null && b.getLogo().getImage().getBig() != null
                     ? b.getLogo().getImage().getBig()
                     : ""
               );
         String bigImage = b.getLogo() != null
                  && b.getLogo().getImage() != null
                  && b.getLogo().getImage().getBig() != null
                  && !StringUtils.isBlank((CharSequence)b.getLogo().getImage().getBig())
               ? b.getLogo().getImage().getBig()
               : (
                  b.getLogo() != null && b.getLogo().getImage() != null
                     ? b.getLogo().getImage().getSmall()
                     : null
               );
         if (bigImage == null) {
            bigImage = "";
         }

         return new VodTitle(chid, clean, ys, descriptionText, smallImage, bigImage, isSeries, episodes);
      }
   }

   private static final Comparable idSortKey$lambda$2(VodEpisode it) {
      KotlinChecks.checkNotNullParameter(it, "it");
      return it.getId();
   }

   private static final Comparable seasonSortKey$lambda$0(VodEpisode it) {
      KotlinChecks.checkNotNullParameter(it, "it");
      return it.getSeason();
   }

   private static final Comparable episodeSortKey$lambda$1(VodEpisode it) {
      KotlinChecks.checkNotNullParameter(it, "it");
      return it.getEpisode();
   }
}
