/*
 * Resolves only the id UTC, in any letter case, to DateTimeZone.UTC and returns null for any other
 * id; it lists just that one id.
 */
package timezone;

import java.util.Collections;
import java.util.Set;

import org.joda.time.DateTimeZone;

public final class UtcZoneProvider implements ZoneProvider {
  private static final Set<String> utcIds = Collections.singleton("UTC");

  @Override
  public DateTimeZone getZone(String id) {
    return "UTC".equalsIgnoreCase(id) ? DateTimeZone.UTC : null;
  }

  @Override
  public Set<String> getAvailableIds() {
    return utcIds;
  }
}
