package ru.privalix.app.helpers.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.ChatboxMessage

object ChatboxMessagesDatabaseHelper {
    private const val TABLE = "chatbox_messages"
    private val fields = arrayListOf("id", "contact_id", "message", "dir", "is_read", "date_added", "to_notify", "attaches_count")

    @JvmStatic
    @JvmOverloads
    fun get(contactId: Int, count: Int = 60): List<ChatboxMessage>? {
        val res = DatabaseHelper.getInstance()?.readableDatabase?.query(TABLE, fields.toTypedArray(),
                "contact_id=?", arrayOf(contactId.toString()),
                null, null, "id DESC", count.toString())
        res?.let {
            val list = ArrayList<ChatboxMessage>()
            try {
                if (it.moveToFirst()) {
                    do {
                        val item = processRow(it)
                        val id = item?.id
                        if (item != null && id != null && id > 0) {
                            val attaches = ChatboxAttachmentsDatabaseHelper.get(id)
                            attaches?.let {
                                item.attaches.addAll(it)
                            }
                            list.add(item)
                        }
                    } while (it.moveToNext())
                }
            } finally {
                if (!it.isClosed) {
                    it.close()
                }
            }
            return list
        }
        return null
    }

    @JvmStatic
    fun getById(messageId: Int): ChatboxMessage? {
        val res = DatabaseHelper.getInstance()?.readableDatabase?.query(TABLE, fields.toTypedArray(),
                "id=?", arrayOf(messageId.toString()),
                null, null, null)
        res?.let {
            try {
                if (it.moveToFirst()) {
                    return processRow(it)
                }
            } finally {
                if (!it.isClosed) {
                    it.close()
                }
            }
        }
        return null
    }

    @JvmStatic
    private fun getData(message: ChatboxMessage): Map<String, Any> {
        val data = LinkedHashMap<String, Any>()
        message.contactId?.let {
            data["contact_id"] = it
        }
        message.message?.let {
            data["message"] = it
        }
        if (message.type == ChatboxMessage.Type.INPUT) {
            data["dir"] = "i"
        } else if (message.type == ChatboxMessage.Type.OUTPUT) {
            data["dir"] = "o"
        }
        message.isRead?.let {
            data["is_read"] = if (it) 1 else 0
        }
        val date = Utils.formatDate(message.created, "yyyy-MM-dd HH:mm:ss", true)
        if (date.isNotEmpty()) {
            data["date_added"] = date
        }
        message.isNotified?.let {
            data["to_notify"] = if (it) 1 else 0
        }
        data["attaches_count"] = message.attaches.size
        return data
    }

    @JvmStatic
    @JvmOverloads
    fun history(contactId: Int, beforeId: Int = 0, count: Int = 60): List<ChatboxMessage>? {
        val res = DatabaseHelper.getInstance()?.readableDatabase?.query(TABLE, fields.toTypedArray(),
                "contact_id=? AND id<?", arrayOf(contactId.toString(), beforeId.toString()),
                null, null, "id DESC", count.toString())
        res?.let {
            val list = ArrayList<ChatboxMessage>()
            try {
                if (it.moveToFirst()) {
                    do {
                        val item = processRow(it)
                        val id = item?.id
                        if (item != null && id != null && id > 0) {
                            list.add(item)
                        }
                    } while (it.moveToNext())
                }
            } finally {
                if (!it.isClosed) {
                    it.close()
                }
            }
            return list
        }
        return null
    }

    @JvmStatic
    fun onCreate(db: SQLiteDatabase) {
        val columns = "id INTEGER," +
                "contact_id INTEGER," +
                "message TEXT," +
                "dir TEXT," +
                "is_read INTEGER," +
                "date_added INTEGER," +
                "to_notify INTEGER," +
                "attaches_count INTEGER," +
                "is_temp INTEGER," +
                "PRIMARY KEY(\"id\")"
        db.execSQL("CREATE TABLE $TABLE ($columns);")
    }

    @JvmStatic
    fun onUpgrage(db: SQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS '$TABLE'")
        onCreate(db)
    }

    @JvmStatic
    private fun processRow(res: Cursor): ChatboxMessage? {
        try {
            val data2 = listOf(
                    "id" to res.getInt(fields.indexOf("id")),
                    "contact_id" to res.getInt(fields.indexOf("contact_id")),
                    "message" to res.getString(fields.indexOf("message")),
                    "dir" to res.getString(fields.indexOf("dir")),
                    "is_read" to res.getInt(fields.indexOf("is_read")),
                    "date_added" to res.getString(fields.indexOf("date_added")),
                    "to_notify" to res.getInt(fields.indexOf("to_notify")),
                    "attaches_count" to res.getInt(fields.indexOf("attaches_count"))
            )
            return ChatboxMessage().load(linkedMapOf(*data2.toTypedArray()))
        } catch (ex: Exception) {
        }

        return null
    }

    /**
     * Save message to DB
     *
     * @param message ChatboxMessage
     * @param isTemp bool
     */
    @JvmStatic
    fun save(message: ChatboxMessage, isTemp: Boolean = false) {
        val id = message.id
        if (id != null && id > 0) {
            val data = getData(message)
            if (!data.isEmpty()) {
                // save to DB
                val res: Boolean
                if (DatabaseHelper.getInstance() != null) {
                    val para1: MutableMap<String, Any> = linkedMapOf("id" to message.id!!, "is_temp" to if (isTemp) 1 else 0)
                    val data1 = LinkedHashMap(data)
                    data1.putAll(para1)
                    res = DatabaseHelper.getInstance()!!.insert(TABLE, data1)
                } else {
                    res = false
                }
                // update lastmesssage time for contact
                if (res) {
                    val contactId = message.contactId
                    contactId?.let {
                        val contact = ChatboxContactsDatabaseHelper.getByContactId(it)
                        contact?.let {
                            val updated = it.updated
                            updated?.let {
                                if (message.created != null && it < message.created!!) {
                                    contact.updated = message.created
                                    ChatboxContactsDatabaseHelper.save(contact)
                                }
                            } ?: run {
                                contact.updated = message.created
                                ChatboxContactsDatabaseHelper.save(contact)
                            }
                        }
                    }
                } else {
                    if (isTemp) {
                        DatabaseHelper.getInstance()?.update(TABLE, data, "id", message.id!!)
                    } else {
                        DatabaseHelper.getInstance()?.update(TABLE, data + linkedMapOf("is_temp" to 0), "id", message.id!!)
                    }
                }
                for (attach in message.attaches) {
                    attach.messageId = message.id
                    ChatboxAttachmentsDatabaseHelper.save(attach)
                }
            }
        }
    }

    @JvmStatic
    fun clear(): Boolean {
        val res = DatabaseHelper.getInstance()?.clear(TABLE)
        return res ?: false
    }

    @JvmStatic
    fun delete(messageId: Int): Boolean {
        val res = DatabaseHelper.getInstance()?.delete(TABLE, "id", messageId)
        return res ?: false
    }

    /**
     * Delete temp messages by contact.
     *
     * @param contactId int
     *
     * @return bool
     */
    @JvmStatic
    fun deleteTemp(contactId: Int): Boolean {
        DatabaseHelper.getInstance()?.let {
            val res = it.writableDatabase?.delete(TABLE, "contact_id=? AND is_temp=?", arrayOf(contactId.toString(), "1"))
            if ((res ?: 0) > 0) {
                return true
            }
        }
        return false
    }
}
