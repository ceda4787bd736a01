/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the Organization
 * area: /Organization/getOrganizeSetupInfo.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Map;

/**
 * /Organization/getOrganizeSetupInfo (token): the choices for creating a team, which the app
 * stores as "organizationConditionInfo": industryTypeInfo (each {indTypeId, indTypeName,
 * industryInfo: [{indCode, indName}]}) and locationInfo ([{locationId, locationName}]), from the
 * seed's "organizeSetupInfo".
 */
final class OrganizationApi {

    private OrganizationApi() {
    }

    static void register(Routes routes) {
        routes.authed("/Organization/getOrganizeSetupInfo", OrganizationApi::getOrganizeSetupInfo);
    }

    static Map<String, Object> getOrganizeSetupInfo(Request request, Store store) {
        Map<String, Object> setup = store.object("organizeSetupInfo");
        Object industries = setup.get("industryTypeInfo");
        Object locations = setup.get("locationInfo");
        return Routes.ok(
                "industryTypeInfo", industries == null ? new ArrayList<Object>() : Json.copy(industries),
                "locationInfo", locations == null ? new ArrayList<Object>() : Json.copy(locations));
    }
}
