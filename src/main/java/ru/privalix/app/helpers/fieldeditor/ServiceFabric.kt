/*
 * Turns decoded service maps into Service objects, each with an optional ServiceTemplate.
 * loadServices calls loadService for each entry. loadService fills the scalar fields, then builds
 * the template from the nested "template" map. It passes the whole service map as well, so admin
 * parameters can take their values from its "data_admin" entry. Failures in a template or in a
 * single service are swallowed, so callers get partial data rather than an exception.
 */
package ru.privalix.app.helpers.fieldeditor

import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Service
import ru.privalix.app.models.ServiceTemplate
import ru.privalix.app.models.ServiceTemplateParameter

object ServiceFabric {
    /**
     * map is the template description and fields is the enclosing service map. The three parameter
     * lists are built the same way but differ in which keys they require.
     */
    private fun loadTemplate(
        map: Map<String, Any>,
        fields: Map<String, Any>
    ): ServiceTemplate {
        val template = ServiceTemplate()
        template.id = Utils.getIntItem(map, "id")
        template.gid = Utils.getStringItem(map, "gid")
        template.name = Utils.getStringItem(map, "name")
        template.setActivateAlert(Utils.getBooleanItem(map, "alert_activate"))
        val admins = Utils.getMapItem(map, "data_admin_array")
        val adminList: ArrayList<ServiceTemplateParameter> = ArrayList()
        if (admins != null) {
            val adminDataList = Utils.getMapItem(fields, "data_admin")
            // Only the values of the admin map are read. Its keys are ignored, and entries that
            // are not maps are skipped.
            for (data in admins.values) {
                if (data is Map<*, *>) {
                    val dataMap = data as Map<String, Any>?
                    val parameter = ServiceTemplateParameter()
                    parameter.gid = Utils.getStringItem(dataMap, "gid")
                    parameter.name = Utils.getStringItem(dataMap, "name")
                    if (adminDataList != null) {
                        // The value is looked up by the parameter's own gid, e.g. gid "a" takes
                        // the "a" entry of data_admin. A gid with no entry there gives null.
                        parameter.value = adminDataList[Utils.getStringItem(dataMap, "gid")]
                    }
                    // Only the string "int" switches the type; any other type keeps the
                    // parameter's default.
                    if (Utils.getStringItem(dataMap, "type") == "int") {
                        parameter.type = ServiceTemplateParameter.Type.Integer
                    }
                    adminList.add(parameter)
                }
            }
        }
        // An absent or non-map admin section still yields an empty list, not null.
        template.setAdminData(adminList)
        val users = Utils.getMapItem(map, "data_user_array")
        val userList: ArrayList<ServiceTemplateParameter> = ArrayList()
        if (users != null) {
            for (data in users.values) {
                if (data is Map<*, *>) {
                    val dataMap = data as Map<String, Any>?
                    val parameter = ServiceTemplateParameter()
                    if (dataMap != null) {
                        // User parameters read gid only when the key exists, but name and type are
                        // read unconditionally. They never receive a value.
                        if (dataMap.containsKey("gid")) {
                            parameter.gid = Utils.getStringItem(dataMap, "gid")
                        }
                    }
                    parameter.name = Utils.getStringItem(dataMap, "name")
                    if (Utils.getStringItem(dataMap, "type") == "int") {
                        parameter.type = ServiceTemplateParameter.Type.Integer
                    }
                    userList.add(parameter)
                }
            }
        }
        template.setUserData(userList)
        val membership = Utils.getMapItem(map, "data_membership_array")
        val membershipList: ArrayList<ServiceTemplateParameter> = ArrayList()
        if (membership != null) {
            for (data in membership.values) {
                if (data is Map<*, *>) {
                    // Membership parameters read each of gid, name and type only when its key is
                    // present.
                    val dataMap = data as Map<String, Any>?
                    val parameter = ServiceTemplateParameter()
                    if (dataMap != null) {
                        if (dataMap.containsKey("gid")) {
                            parameter.gid = Utils.getStringItem(dataMap, "gid")
                        }
                    }
                    if (dataMap != null) {
                        if (dataMap.containsKey("name")) {
                            parameter.name = Utils.getStringItem(dataMap, "name")
                        }
                    }
                    if (dataMap != null) {
                        if (dataMap.containsKey("type")) {
                            if (Utils.getStringItem(dataMap, "type") == "int") {
                                parameter.type = ServiceTemplateParameter.Type.Integer
                            }
                        }
                    }
                    membershipList.add(parameter)
                }
            }
        }
        template.membershipData = membershipList
        return template
    }

    fun loadService(serviceData: Map<String, Any>): Service {
        val service = Service()
        service.id = Utils.getIntItem(serviceData, "id")
        service.gid = Utils.getStringItem(serviceData, "gid")
        service.name = Utils.getStringItem(serviceData, "name")
        service.description = Utils.getStringItem(serviceData, "description")
        service.price = Utils.getDoubleItem(serviceData, "price")
        service.setEnabled(Utils.getBooleanItem(serviceData, "status"))
        service.alert = Utils.getStringItem(serviceData, "alert")
        service.purchased = Utils.getBooleanItem(serviceData, "is_purchased")
        // Any type other than "tariff" leaves the Service default.
        if (Utils.getStringItem(serviceData, "type") == "tariff") {
            service.type = Service.Type.TARIFF
        }
        service.dateCreated =
            Utils.getDateItem(serviceData, "date_add", "yyyy-MM-dd HH:mm:ss")
        // A missing or non-map "template" makes the cast throw. The catch leaves service.template
        // at its default, and the service is still returned.
        try {
            service.template =
                loadTemplate(serviceData["template"] as Map<String, Any>, serviceData)
        } catch (ignored: Exception) {
        }
        return service
    }

    fun loadServices(servicesData: ArrayList<Any>): Array<Service> {
        if (servicesData.isEmpty()) {
            return emptyArray()
        }
        // Entries that are not maps or that fail to load are dropped. The result can be shorter
        // than the input but keeps the input order.
        val services = servicesData.mapNotNull { serviceData ->
            try {
                loadService(serviceData as Map<String, Any>)
            } catch (ignored: Exception) {
                null
            }
        }
        return services.toTypedArray()
    }
}
