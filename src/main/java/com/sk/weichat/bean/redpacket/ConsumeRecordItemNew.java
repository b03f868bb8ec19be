/*
 * Mutable bill page returned for a month range. The outer object carries the range totals.
 * recordList is one flat list in which month-header rows and record rows are interleaved and told
 * apart by itemType, so a list adapter can show it directly. A header row fills year, month,
 * income and expenses. A record row fills time, desc, changeType, money, type and the manual pay
 * status. Fields that a row kind does not use are left at their defaults.
 */
package com.sk.weichat.bean.redpacket;

import java.util.List;

/**
 * 账单：一个月份区间的记录及该月总收入、总支出
 */
public class ConsumeRecordItemNew {

    /**
     * Income total for the whole range; each month header carries its own total in
     * RecordDataEntity.
     */
    private double income;

    private double expenses;

    /**
     * Headers and records share one list; order comes from the source and is not sorted here.
     */
    private List<RecordDataEntity> recordList;

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public double getExpenses() {
        return expenses;
    }

    public void setExpenses(double expenses) {
        this.expenses = expenses;
    }

    public List<RecordDataEntity> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<RecordDataEntity> recordList) {
        this.recordList = recordList;
    }

    /**
     * 账单行：itemType 1为月份头(year、month、income、expenses)，0为记录
     */
    public static class RecordDataEntity {

        /**
         * Picks which of the fields below are meaningful for this row. Code reading a row should
         * check it before using year or money.
         */
        private int itemType;

        private int year;

        private int month;

        private double income;

        private double expenses;

        /** 秒 */
        private long time;

        private String desc;

        /** 1收入，2支出 */
        private int changeType;

        private double money;

        /**
         * Separate from changeType: changeType gives the direction, while this holds a further
         * code not interpreted here.
         */
        private int type;

        private int manualPay_status;

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public double getIncome() {
            return income;
        }

        public void setIncome(double income) {
            this.income = income;
        }

        public double getExpenses() {
            return expenses;
        }

        public void setExpenses(double expenses) {
            this.expenses = expenses;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getChangeType() {
            return changeType;
        }

        public void setChangeType(int changeType) {
            this.changeType = changeType;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getManualPay_status() {
            return manualPay_status;
        }

        public void setManualPay_status(int manualPay_status) {
            this.manualPay_status = manualPay_status;
        }
    }
}
