/*
 * Contract for looking up a zone by id and listing the ids available.
 */
package timezone;

import java.util.Set;

import org.joda.time.DateTimeZone;

public interface ZoneProvider {
  DateTimeZone getZone(String id);

  Set<String> getAvailableIds();
}
