package ru.privalix.app.helpers.backend

import android.content.Context

import me.leolin.shortcutbadger.ShortcutBadger

import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationMenu
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.database.SettingsDatabaseHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils

class IndicatorsBackendRequest : BackendRequest() {

    override fun getName(): String {
        return "indicators"
    }

    override fun getData(): Map<String, String> {
        val data: MutableMap<String, String> = HashMap()
        data["module"] = "mobile"
        data["model"] = "MobileModel"
        data["method"] = "backendGetIndicators"
        val listIndicators: MutableList<String> = ArrayList()
        val activeModules = SettingsHelper.getActiveModules()
        if (activeModules.contains("friendlist")) {
            listIndicators.add("new_friends")
        }
        if (activeModules.contains("chatbox")) {
            listIndicators.add("new_messages")
        }
        if (activeModules.contains("kisses")) {
            listIndicators.add("newKisses")
        }
        if (activeModules.contains("tickets")) {
            listIndicators.add("newTickets")
        }
        if (activeModules.contains("my_guests")) {
            listIndicators.add("newGuests")
        }
        if (activeModules.contains("videochat")) {
            listIndicators.add("newChats")
        }
        if (activeModules.contains("virtual_gifts")) {
            listIndicators.add("newGifts")
        }
        if (activeModules.contains("winks")) {
            listIndicators.add("newWinks")
        }
        var i = 0
        val c = listIndicators.size
        while (i < c) {
            data["indicators[" + i + "]"] = listIndicators[i]
            i++
        }
        return data
    }

    override fun handler(response: Map<String, Any>) {
        val config: HashMap<String, String> = HashMap()
        var cntC: Int
        val activeModules = SettingsHelper.getActiveModules()
        if (activeModules.contains("friendlist")) {
            cntC = Utils.getIntItem(response, "new_friends")
            if (cntC != ApplicationHelper.newFriendsCountForNotify) {
                if (cntC > ApplicationHelper.newFriendsCountForNotify) {
                    NotificationHelper.show(LanguagePages.get("new_friends"))
                }
                ApplicationHelper.newFriendsCountForNotify = cntC
            }
            if (cntC > 0) {
                val friends = if (cntC < 100) Convert.stringValue(cntC) else "99+"
                config["friends"] = friends
            }
        }
        if (activeModules.contains("chatbox")) {
            cntC = Utils.getIntItem(response, "new_messages")
            if (cntC != ApplicationHelper.newMessagesCountForNotify) {
                if (cntC > ApplicationHelper.newMessagesCountForNotify) {
                    NotificationHelper.show(LanguagePages.get("new_messages"))
                }
                ApplicationHelper.newMessagesCountForNotify = cntC
                SettingsDatabaseHelper.save("chatbox_contacts_tstamp", "")
            }
            if (cntC > 0) {
                val messages = if (cntC < 100) Convert.stringValue(cntC) else "99+"
                config["chatbox"] = messages
                val context: Context = ApplicationHelper.instance!!
                ShortcutBadger.applyCount(context.applicationContext, cntC)
            } else {
                val context: Context? = ApplicationHelper.instance
                ShortcutBadger.applyCount(context?.applicationContext, 0)
            }
        }
        if (activeModules.contains("kisses")) {
            cntC = Utils.getIntItem(response, "newKisses")
            if (cntC != ApplicationHelper.newKissesCountForNotify) {
                if (cntC > ApplicationHelper.newKissesCountForNotify) {
                    NotificationHelper.show(LanguagePages.get("new_kisses"))
                }
                ApplicationHelper.newKissesCountForNotify = cntC
            }
            if (cntC > 0) {
                val kisses = if (cntC < 100) Convert.stringValue(cntC) else "99+"
                config["kisses"] = kisses
            }
        }
        if (activeModules.contains("my_guests")) {
            cntC = Utils.getIntItem(response, "newGuests")
            if (cntC != ApplicationHelper.newGuestsCountForNotify) {
                if (cntC > ApplicationHelper.newGuestsCountForNotify) {
                    NotificationHelper.show(LanguagePages.get("new_guests"))
                }
                ApplicationHelper.newGuestsCountForNotify = cntC
            }
            ApplicationHelper.newGuestsCountForNotify = cntC
            if (cntC > 0) {
                val guests = if (cntC < 100) Convert.stringValue(cntC) else "99+"
                config["my_guests"] = guests
            }
        }
        if (activeModules.contains("tickets")) {
            cntC = Utils.getIntItem(response, "newTickets")
            if (cntC != ApplicationHelper.newTicketsCountForNotify) {
                if (cntC > ApplicationHelper.newTicketsCountForNotify) {
                    NotificationHelper.show(LanguagePages.get("new_tickets"))
                }
                ApplicationHelper.newTicketsCountForNotify = cntC
            }
            if (cntC > 0) {
                val tickets = if (cntC < 100) Convert.stringValue(cntC) else "99+"
                config["tickets"] = tickets
            }
        }
        if (activeModules.contains("virtual_gifts")) {
            cntC = Utils.getIntItem(response, "newGifts")
            if (cntC != ApplicationHelper.newGiftsCountForNotify) {
                if (cntC > ApplicationHelper.newGiftsCountForNotify) {
                    NotificationHelper.show(LanguagePages.get("new_gifts"))
                }
                ApplicationHelper.newGiftsCountForNotify = cntC
            }
            if (cntC > 0) {
                val gifts = if (cntC < 100) Convert.stringValue(cntC) else "99+"
                config["virtual_gifts"] = gifts
            }
        }
        if (activeModules.contains("winks")) {
            cntC = Utils.getIntItem(response, "newWinks")
            if (cntC != ApplicationHelper.newWinksCountForNotify) {
                if (cntC > ApplicationHelper.newWinksCountForNotify) {
                    NotificationHelper.show(LanguagePages.get("new_winks"))
                }
                ApplicationHelper.newWinksCountForNotify = cntC
            }
            if (cntC > 0) {
                val winks = if (cntC < 100) Convert.stringValue(cntC) else "99+"
                config["winks"] = winks
            }
        }

        if (config.size > 0) {
            NavigationMenu.setIndicators(config)
        } else {
            NavigationMenu.clearIndicators()
        }
    }

}
