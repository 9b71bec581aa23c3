/*
 * A Joda NameProvider that builds localized zone names from the JDK DateFormatSymbols zone strings
 * and caches them per locale and zone id. Each row of those strings holds the id, the long and
 * short standard names, and then the long and short daylight names. findNames keys the names by
 * their English short name, so getShortName and getName look them up by name key; findDstNames
 * keys them by a standard-time flag for the two Dst getters. Both lookups are synchronized on this
 * instance, and each fills a cache entry once, even when no names are found.
 */
package timezone;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.tz.NameProvider;

import java.text.DateFormatSymbols;

public class ZoneNameCache implements NameProvider {
  /**
   * Maps locale to zone id to English short name to a two-element array of localized short and
   * long names.
   */
  private HashMap<Locale, Map<String, Map<String, Object>>> displayNames = newMap();
  /**
   * Maps locale to zone id to standard-time flag to the same kind of short and long name pair.
   */
  private HashMap<Locale, Map<String, Map<Boolean, Object>>> dstNames = newMap();

  /**
   * Returns a raw map with initial capacity 7, so the same helper can fill every nested map level.
   */
  private HashMap newMap() {
    return new HashMap(7);
  }

  private synchronized String[] findNames(Locale desiredLocale, String olsonId, String nameKey) {
    if (desiredLocale != null && olsonId != null && nameKey != null) {
      String[] zoneNames = null;
      Map<String, Map<String, Object>> zoneIdToDisplayNamesMap = this.displayNames.get(desiredLocale);
      if (zoneIdToDisplayNamesMap == null) {
        zoneIdToDisplayNamesMap = this.newMap();
        this.displayNames.put(desiredLocale, zoneIdToDisplayNamesMap);
      }

      Map<String, Object> nameMap = (Map)zoneIdToDisplayNamesMap.get(olsonId);
      // Built only on the first request for this locale and id. If either locale lacks a matching
      // row, the empty map stays cached and later calls return null without scanning again.
      if (nameMap == null) {
        nameMap = this.newMap();
        zoneIdToDisplayNamesMap.put(olsonId, nameMap);
        String[] defaultNames = null;
        // The English row supplies the keys and the desired locale's row supplies the values; rows
        // with fewer than five entries are skipped.
        String[][] zones = DateFormatSymbols.getInstance(Locale.ENGLISH).getZoneStrings();
        String[][] zoneList = zones;
        int zoneCount = zones.length;

        int index;
        String[] names;
        for(index = 0; index < zoneCount; ++index) {
          names = zoneList[index];
          if (names != null && names.length >= 5 && olsonId.equals(names[0])) {
            defaultNames = names;
            break;
          }
        }

        zones = DateFormatSymbols.getInstance(desiredLocale).getZoneStrings();
        zoneList = zones;
        zoneCount = zones.length;

        for(index = 0; index < zoneCount; ++index) {
          names = zoneList[index];
          if (names != null && names.length >= 5 && olsonId.equals(names[0])) {
            zoneNames = names;
            break;
          }
        }

        if (defaultNames != null && zoneNames != null) {
          // Each value holds the short name before the long one, which is why getShortName reads
          // index 0 and getName reads index 1.
          nameMap.put(defaultNames[2], new String[]{zoneNames[2], zoneNames[1]});
          // When standard and daylight share a key, the daylight names get a separate key
          if (defaultNames[2].equals(defaultNames[4])) {
            // For example, if both English short names are GMT, the daylight pair is stored under
            // GMT-Summer so it does not overwrite the standard pair.
            nameMap.put(defaultNames[4] + "-Summer", new String[]{zoneNames[4], zoneNames[3]});
          } else {
            nameMap.put(defaultNames[4], new String[]{zoneNames[4], zoneNames[3]});
          }
        }
      }

      return (String[])nameMap.get(nameKey);
    } else {
      return null;
    }
  }

  /**
   * Keys the cache by the standardTime flag instead of nameKey, which is only checked for null.
   * It uses its own map, separate from displayNames.
   */
  private synchronized String[] findDstNames(Locale desiredLocale, String olsonId, String nameKey, boolean standardTime) {
    if (desiredLocale != null && olsonId != null && nameKey != null) {
      String[] zoneNames = null;
      // Strips the Etc/ prefix before the cache lookup, so Etc/X and X share one cache entry and
      // rows are matched by the shorter id.
      if (olsonId.startsWith("Etc/")) {
        olsonId = olsonId.substring(4);
      }

      Map<String, Map<Boolean, Object>> zoneIdToDisplayNamesMap = this.dstNames.get(desiredLocale);
      if (zoneIdToDisplayNamesMap == null) {
        zoneIdToDisplayNamesMap = this.newMap();
        this.dstNames.put(desiredLocale, zoneIdToDisplayNamesMap);
      }

      Map<Boolean, Object> nameMap = (Map)zoneIdToDisplayNamesMap.get(olsonId);
      if (nameMap == null) {
        nameMap = this.newMap();
        zoneIdToDisplayNamesMap.put(olsonId, nameMap);
        String[] defaultNames = null;
        String[][] zones = DateFormatSymbols.getInstance(Locale.ENGLISH).getZoneStrings();
        String[][] zoneList = zones;
        int zoneCount = zones.length;

        int index;
        String[] names;
        for(index = 0; index < zoneCount; ++index) {
          names = zoneList[index];
          if (names != null && names.length >= 5 && olsonId.equals(names[0])) {
            defaultNames = names;
            break;
          }
        }

        zones = DateFormatSymbols.getInstance(desiredLocale).getZoneStrings();
        zoneList = zones;
        zoneCount = zones.length;

        for(index = 0; index < zoneCount; ++index) {
          names = zoneList[index];
          if (names != null && names.length >= 5 && olsonId.equals(names[0])) {
            zoneNames = names;
            break;
          }
        }

        // Here the English row only has to exist; both pairs come from the desired locale's row.
        if (defaultNames != null && zoneNames != null) {
          nameMap.put(true, new String[]{zoneNames[2], zoneNames[1]});
          nameMap.put(false, new String[]{zoneNames[4], zoneNames[3]});
        }
      }

      return (String[])nameMap.get(standardTime);
    } else {
      return null;
    }
  }

  @Override
  public String getShortName(Locale desiredLocale, String olsonId, String nameKey) {
    String[] names = this.findNames(desiredLocale, olsonId, nameKey);
    return names == null ? null : names[0];
  }

  @Override
  public String getName(Locale desiredLocale, String olsonId, String nameKey) {
    String[] names = this.findNames(desiredLocale, olsonId, nameKey);
    return names == null ? null : names[1];
  }

  public String getDstShortName(Locale desiredLocale, String olsonId, String nameKey, boolean standardTime) {
    String[] names = this.findDstNames(desiredLocale, olsonId, nameKey, standardTime);
    return names == null ? null : names[0];
  }

  public String getDstLongName(Locale desiredLocale, String olsonId, String nameKey, boolean standardTime) {
    String[] names = this.findDstNames(desiredLocale, olsonId, nameKey, standardTime);
    return names == null ? null : names[1];
  }
}
