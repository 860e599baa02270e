/*
 * Copies one parsed JSON entry into plain fields: load overwrites all four in place and returns
 * this, so a row can be built as new WithdrawalRequest().load(map), and the getters only hand the
 * stored values back.
 */
package ru.privalix.app.models;

import java.util.Date;
import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

/**
 * Заявка на вывод средств
 * <br>
 * One entry of /payments/withdrawals "requests": amount, comment, status code and creation date.
 */
public final class WithdrawalRequest
{
    private Float amount;
    private String comment;
    private Integer status;
    private Date created;

    public final WithdrawalRequest load(Map<String, ? extends Object> data)
    {
        amount = Utils.INSTANCE.getFloatItem(data, "amount");
        comment = Utils.getStringItem(data, "comment");
        status = Utils.INSTANCE.getIntItem(data, "status");
        // Read with the server pattern yyyy-MM-dd HH:mm:ss; stays null when the key is absent or
        // the text does not match.
        created = Utils.INSTANCE.getDateItem(data, "date_created");

        return this;
    }

    public final Float getAmount() {
        return amount;
    }

    public final String getComment() {
        return comment;
    }

    public final Integer getStatus() {
        return status;
    }

    public final Date getCreated() {
        return created;
    }
}
