/*
 * Reuses all GetRefresh fields and update logic; unknown JSON properties are ignored.
 */
package de.velmevel.toy.bl.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdatesForNewAppVersion extends GetRefresh {
}
