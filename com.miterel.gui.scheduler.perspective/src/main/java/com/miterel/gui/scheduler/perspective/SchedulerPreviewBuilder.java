/*
 * Turns a scheduling-data object into a one-line preview, with <b> tags around the key values. The
 * static toString creates a fresh builder and appends the schedule kind (daily, weekly, monthly,
 * one-time or cron). If the data carries a fire time it adds the time of day, then the start date,
 * and, depending on mode bits, the end date, repeat window and execution limit. Each method that
 * takes an interface reads values through remote getters and passes them to an overload that takes
 * plain values. All of them append to one StringBuilder and return this for chaining.
 */
package com.miterel.gui.scheduler.perspective;

import com.google.common.collect.Lists;
import com.miterel.gui.scheduler.perspective.wizards.RepeatFor;
import com.miterel.gui.server.core.ifaces.IMyDate;
import com.miterel.gui.server.core.ifaces.ISDCron;
import com.miterel.gui.server.core.ifaces.ISDDaily;
import com.miterel.gui.server.core.ifaces.ISDMonthly;
import com.miterel.gui.server.core.ifaces.ISDOneTime;
import com.miterel.gui.server.core.ifaces.ISDWeekly;
import com.miterel.gui.server.core.ifaces.ISchedulingData;
import com.miterel.gui.server.core.ifaces.ISchedulingDataWithFire;
import com.miterel.gui.server.core.utils.SchedulerUtils;
import com.miterel.gui.server.core.utils.SchedulerUtils.Item;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class SchedulerPreviewBuilder
{
    public static String toString(ISchedulingData schedulingData)
    {
        SchedulerPreviewBuilder builder = new SchedulerPreviewBuilder();

        // Only the first matching schedule type is appended, so an object implementing several of
        // these interfaces is described by the earliest one in this chain.
        if (schedulingData instanceof ISDDaily)
        {
            builder.appendDaily((ISDDaily)schedulingData);
        }
        else if (schedulingData instanceof ISDWeekly)
        {
            builder.appendWeekly((ISDWeekly)schedulingData);
        }
        else if (schedulingData instanceof ISDMonthly)
        {
            builder.appendMonthly((ISDMonthly)schedulingData);
        }
        else if (schedulingData instanceof ISDOneTime)
        {
            builder.appendOneTime((ISDOneTime)schedulingData);
        }
        else if (schedulingData instanceof ISDCron)
        {
            builder.appendCron((ISDCron)schedulingData);
        }
        
        // This is checked apart from the chain above, so the time of day follows whichever
        // schedule text was written.
        if (schedulingData instanceof ISchedulingDataWithFire)
        {
            builder.appendFiringTime((ISchedulingDataWithFire)schedulingData);
        }

        // A RemoteException here stops the remaining parts but keeps the text already appended, so
        // the preview comes out shorter rather than empty.
        try {

	        builder.appendStartingDate(schedulingData);
	
	        // mode flags: 1 = ending date, 2 = repeat, 4 = maximum execution count
	        if ((schedulingData.getMode() & ISchedulingData.MODE_ENABLED_END) != 0)
	        {      
	            builder.appendEndingDate(schedulingData);
	        }
	
	        if ((schedulingData.getMode() & ISchedulingData.MODE_ENABLE_REPEAT) != 0)
	        {            
	            builder.appendRepeat(schedulingData.getRepeatEvery(), schedulingData.getRepeatInterval());
	        }
	
	        if ((schedulingData.getMode() & ISchedulingData.MODE_LIMIT_MAX_EXECUTION) != 0)
	        {            
	            builder.appendMaxExection(schedulingData.getMaxRepeatCount());
	        }
        }
        catch(RemoteException ex){
        }
        
        return builder.toString();
    }

    /**
     * Accumulates the preview text; every append method writes here, and toString returns whatever
     * has been collected.
     */
    private StringBuilder builder = new StringBuilder();

    public void appendMaxExection(int maxRepeatCount) {
        this.builder.append(", limit maximum execution <b>" + maxRepeatCount + "</b> times");
    }

    public void appendRepeat(long repeatEvery, long repeatInterval) {
        // Matches the interval against the predefined RepeatFor choices through RepeatFor
        // equality, so a known millisecond value is shown with its own label.
        int index = RepeatFor.everyTime().indexOf(new RepeatFor(repeatEvery));
        String repeatEveryStr;
        if (index != -1) {
            repeatEveryStr = RepeatFor.everyTime().get(index).toString();
        } else {
            // The fallback turns milliseconds into whole minutes by integer division, so 90000
            // becomes "1 minutes".
            repeatEveryStr = "" + repeatEvery / 1000 / 60 + " minutes";
        }

        // The repeat window is cut to whole hours: 7200000 ms gives 2, and 5400000 ms (1.5 h)
        // gives 1.
        this.builder.append(", repeat every <b>" + repeatEveryStr + "</b> for <b>" + repeatInterval / 1000 / 60 / 60 + "</b> hours");
    }

    public SchedulerPreviewBuilder appendDaily(ISDDaily scheduleData)
    {
        // The getter runs before the overload, so a RemoteException appends nothing for this part,
        // and the method falls through to return this.
        try {
        	return appendDaily(scheduleData.getRepeatDay());
        }
        catch(RemoteException ex){
        }        
        return this;
    }

    public SchedulerPreviewBuilder appendWeekly(ISDWeekly scheduleData)
    {
        try {
        	// Both getters are evaluated before any text is written, so a remote failure leaves
        	// the builder unchanged.
        	return appendWeekly(scheduleData.getRepeatWeek(), scheduleData.getDaysOfWeek());
        }
        catch(RemoteException ex){
        }
        return this;
    }

    public SchedulerPreviewBuilder appendMonthly(ISDMonthly scheduleData)
    {
        try {
        	// All five values are fetched first, so a RemoteException on any of them adds no
        	// monthly text at all.
        	return appendMonthly(scheduleData.getMonthlyMode(), scheduleData.getDay(), scheduleData.getRank(), scheduleData.getDayOfWeek(),
        			scheduleData.getMonthsOfYear());
        }
        catch(RemoteException ex){
        }
        return this;
    }
    
    public SchedulerPreviewBuilder appendOneTime(ISDOneTime scheduleData)
    {
        // Appends nothing and returns the builder unchanged.
        return this;
    }
    
    public SchedulerPreviewBuilder appendCron(ISDCron scheduleData)
    {
        try {
        	return appendCron(scheduleData.getCronExpr());
        }
        catch(RemoteException ex){
        }
        return this;
    }
    
    private static String ordinalSuffix(int n)
    {
        // A tens digit of 1 covers 11, 12 and 13, and also 111 to 113, which all take "th".
        if (n % 100 / 10 == 1) return "th";
        // Otherwise the last digit decides: 21 gives "st", 22 gives "nd", 3 gives "rd", and 4 or 0
        // gives "th".
        return n % 10 == 1 ? "st" : n % 10 == 2 ? "nd" : n % 10 == 3 ? "rd" : "th";
    }

    public SchedulerPreviewBuilder appendCron(String cronExpression)
    {
        this.builder.append("Using CRON expression <b>" + cronExpression + "</b>");
        return this;
    }

    public SchedulerPreviewBuilder appendDaily(int repeat)
    {
        // Only 1 and 2 get special wording; any other value uses the ordinal form, so 3 gives
        // "Every 3rd day".
        if (repeat == 1)
        {
            this.builder.append("<b>Every day</b>");
        }
        else if (repeat == 2)
        {
            this.builder.append("<b>Every other</b> day");
        }
        else
        {
            this.builder.append("Every <b>" + repeat + ordinalSuffix(repeat) + "</b> day");
        }

        return this;
    }

    public SchedulerPreviewBuilder appendWeekly(int repeat, int weekdays)
    {
        if (repeat == 1)
        {
            this.builder.append("<b>Every week</b>");
        }
        else if (repeat == 2)
        {
            this.builder.append("<b>Every other</b> week");
        }
        else
        {
            this.builder.append("Every <b>" + repeat + ordinalSuffix(repeat) + "</b> week");
        }

        // days is a table of items that each carry a bit flag, and weekdays is a bitmask of the
        // selected days.
        Item[] days = SchedulerUtils.days;
        // Only an empty table skips the " on" clause; a mask that matches no day still writes " on
        // <b></b>".
        if (days.length > 0)
        {
            this.builder.append(" on <b>");
            List<Item> items = Lists.newArrayList();

            for (int i = 0; i < days.length; i++)
            {
                // A day is picked when its flag shares any bit with the mask, and the output order
                // follows the table, not the mask.
                if ( (days[i].getFlag() & weekdays) != 0)
                {
                    items.add( days[i]);
                }
            }
            
            int size = items.size();
            // Joins the names as "A, B</b> and <b>C": commas go between the earlier names, and the
            // bold is closed and reopened around " and " before the last name. A single name gets
            // no separator.
            for (int i=0; i<size; i++)
            {
                if (i > 0)
                {
                    if (i == size - 1)
                    {
                        this.builder.append("</b> and <b>");
                    }
                    else
                    {
                        this.builder.append(", ");
                    }
                }
                this.builder.append( items.get(i).getFullName());
            }
            this.builder.append("</b>");
        }

        return this;
    }

    public SchedulerPreviewBuilder appendMonthly(int monthlyMode, int day, int dayOfWeekRank, int dayOfWeekDay, int monthFlag)
    {
        // Any mode other than MODE_SELECT_DAY is treated as a rank-plus-weekday choice.
        if (monthlyMode == ISDMonthly.MODE_SELECT_DAY)
        {
            if (day == 1)
            {
                this.builder.append("Every <b>first day</b>");
            }
            else if (day == 2)
            {
                this.builder.append("Every <b>second day</b>");
            }
            else
            {
                this.builder.append("Every <b>" + day + ordinalSuffix(day) + "</b> day");
            }
        }
        else
        {
            // Rank and weekday codes become display names through SchedulerUtils lookups.
            this.builder.append( "Every <b>" + SchedulerUtils.rankToString(dayOfWeekRank).getFullName() + " " + SchedulerUtils.dayOfWeekToString(dayOfWeekDay).getFullName() + "</b>");
        }
        
        // The month list is built the same way as the weekday list in appendWeekly, filtering
        // SchedulerUtils.months by the monthFlag bitmask.
        Item[] months = SchedulerUtils.months;
        if (months.length > 0)
        {
            this.builder.append(" of <b>");
            List<Item> items = Lists.newArrayList();

            for (int i = 0; i < months.length; i++)
            {
                if ( (months[i].getFlag() & monthFlag) != 0)
                {
                    items.add( months[i]);
                }
            }
            
            int size = items.size();
            for (int i=0; i<size; i++)
            {
                if (i > 0)
                {
                    if (i == size - 1)
                    {
                        this.builder.append("</b> and <b>");
                    }
                    else
                    {
                        this.builder.append(", ");
                    }
                }
                this.builder.append( items.get(i).getFullName());
            }
            this.builder.append("</b>");
        }

        return this;
    }

    public SchedulerPreviewBuilder appendFiringTime(ISchedulingDataWithFire scheduleData)
    {
        try {
        	IMyDate fireAt = scheduleData.getFireAt();
        	// Only the time-of-day part of fireAt shows in the text; the date fields just fill the
        	// Calendar.
        	return appendFiringTime(fireAt.getSeconds(), fireAt.getMinutes(), fireAt.getHours(), fireAt.getDay(), fireAt.getMonth(), fireAt.getYear());
        }
        catch(RemoteException ex){
        }
        return this;
    }

    public SchedulerPreviewBuilder appendStartingDate(ISchedulingData scheduleData)
    {
        try {
        	IMyDate dateStart = scheduleData.getStartDate();
        	// A missing start date adds nothing, so the ", starting on" clause is left out.
        	if (dateStart == null) {
        		return this;
        	}
            return appendStartingDate(dateStart.getSeconds(), dateStart.getMinutes(), dateStart.getHours(), dateStart.getDay(), dateStart.getMonth(), dateStart.getYear());
        }
        catch(RemoteException ex){
        }
        return this;
    }

    public SchedulerPreviewBuilder appendEndingDate(ISchedulingData scheduleData)
    {
        try {
        	IMyDate dateEnd = scheduleData.getEndDate();
        	// A missing end date likewise adds no ", ending on" clause, even when the end mode bit
        	// is set.
        	if (dateEnd == null) {
        		return this;
        	}
        	
            return appendEndingDate(dateEnd.getSeconds(), dateEnd.getMinutes(), dateEnd.getHours(), dateEnd.getDay(), dateEnd.getMonth(), dateEnd.getYear());
        }
        catch(RemoteException ex){
        }
        return this;
    }

    public SchedulerPreviewBuilder appendFiringTime(int seconds, int minutes, int hour, int day, int month, int year)
    {
        this.builder.append(" at ");

        Calendar calendar = Calendar.getInstance();
        // The fields go to Calendar.set unchanged, and Calendar counts months from 0. Milliseconds
        // keep the value taken from getInstance.
        calendar.set(year, month, day, hour, minutes, seconds);
        this.builder.append("<b>");
        // Formats only the time, in the default locale's medium style.
        this.builder.append( DateFormat.getTimeInstance().format(calendar.getTime()) );
        this.builder.append("</b>");

        return this;
    }

    public SchedulerPreviewBuilder appendStartingDate(int seconds, int minutes, int hour, int day, int month, int year)
    {
        this.builder.append(", starting on ");

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minutes, seconds);
        this.builder.append("<b>");
        // Appends the Date.toString form, which shows the date, time and time zone in a fixed
        // English layout, unlike the locale-formatted firing time.
        this.builder.append( calendar.getTime() );
        this.builder.append("</b>");

        return this;
    }

    public SchedulerPreviewBuilder appendEndingDate(int seconds, int minutes, int hour, int day, int month, int year)
    {
        this.builder.append(", ending on ");

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minutes, seconds);
        this.builder.append("<b>");
        // Uses the same Date.toString form as the starting date.
        this.builder.append( calendar.getTime() );
        this.builder.append("</b>");

        return this;
    }

    @Override
    public String toString()
    {
        // Returns everything appended so far; the builder is not cleared, so repeated calls give
        // the same text.
        return this.builder.toString();
    }
}
