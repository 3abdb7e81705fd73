package com.dranerel.android.moneytracker;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ExpandableListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.adapter.SimpleCursorExpandableAdapterPaymentList;
import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.charts.ShowChart;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.popupwindow.ActionItem;
import com.dranerel.android.moneytracker.popupwindow.QuickAction;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists one month's payments of a single type (credit or debit) together with account transfers.
 * They are grouped by contact, category, date, mode or status, and the month's total is shown.
 */
public class PaymentsList extends ExpandableListActivity
{
    Context context;
    Button previous;
    Button next;
    Button chart;
    TextView monthAndYear;
    TextView summary;
    Button groupBy;
    Button addNew;
    int month;
    int year;
    private SimpleCursorExpandableAdapterPaymentList adapter = null;
    private ExpandableListView listView;
    int paymentType;

    /**
     * "_id" must stay in the projection: child ids from it drive edit and delete.
     */
    public static final String[] PROJECTION = new String[]
    {
            "_id", Payment.CONTACT_NAME, Payment.AMOUNT,Payment.CONTACT_ID, Payment.CATERGORY_ID ,Payment.DESCRIPTION,Payment.TYPE,
            Payment.PAYMENT_DATE, Payment.PAYMENT_MODE,Payment.STATUS, Payment.SOURCE_ACCOUNT_ID, Payment.DESTINATION_ACCOUNT_ID
    };
    String orderBy = Payment.DEFAULT_SORT_ORDER;
    // Group ids: 1 = contact, 2 = category, 3 = date, 4 = mode, 5 = status.
    int orderType = Utils.GROUPBY_DATE;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment_list_expandable);

        context = this;
        final Intent intent = getIntent();

        // Queries and context-menu URIs are built from this data URI, so it must be set before
        // updateListContent runs.
        if(intent.getData() == null)
            intent.setData(Payment.CONTENT_URI);

        // The payment type arrives as a string extra. Every launcher in this class sends it as
        // paymentType + "" so that parseInt below can read it.
        if(!intent.hasExtra(Utils.PAYMENT_TYPE_KEY) || (intent.getStringExtra(Utils.PAYMENT_TYPE_KEY) == null))
        {
            Toast.makeText(getBaseContext(),R.string.invalid_payment_mode, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Get the type of payment.
        try
        {
            paymentType = Integer.parseInt(intent.getStringExtra(Utils.PAYMENT_TYPE_KEY));
        }
        catch (NumberFormatException e)
        {
            Toast.makeText(getBaseContext(),R.string.invalid_payment_mode, Toast.LENGTH_SHORT).show();
            finish();
        }

        // If the type is not either CREDIT or DEBIT, then show an error.
        if(paymentType != Utils.DEBIT && paymentType != Utils.CREDIT)
        {
            Toast.makeText(getBaseContext(),R.string.invalid_payment_mode, Toast.LENGTH_SHORT).show();
            finish();
        }

        TextView title = (TextView) findViewById(R.id.title);
        if(paymentType == Utils.CREDIT)
            title.setText(R.string.revenue);
        else if(paymentType == Utils.DEBIT)
            title.setText(R.string.expenditure);

        //For Adding new payment to list.
        addNew = (Button) findViewById(R.id.add_to_list);
        if(paymentType == Utils.CREDIT)
            addNew.setText(R.string.add_revenue);
        else if(paymentType == Utils.DEBIT)
            addNew.setText(R.string.add_expenditure);

        addNew.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(getBaseContext(), AddPayment.class);
                intent.putExtra(Utils.PAYMENT_TYPE_KEY,paymentType + "");
                startActivity(intent);
            }
        });

        // Retrieve the Group By option from the preferences. This will be then used in the PopUp Menu
        orderType = Preferences.getGroupBy(context);

        // Assign strings to the popup menu options.
        final Resources resources = getResources();
        final String category = resources.getString(R.string.category);
        final String contact = resources.getString(R.string.contact);
        final String date = resources.getString(R.string.date);
        final String mode = resources.getString(R.string.mode);
        final String status = resources.getString(R.string.status);

        groupBy = (Button) findViewById(R.id.group_by);
        // The action ids are the orderType codes, not positions. The add order below only sets the
        // order the popup shows them in.
        final ActionItem categoryItem = new ActionItem(Utils.GROUPBY_CATEGORY, category);
        final ActionItem contactItem = new ActionItem(Utils.GROUPBY_CONTACT, contact);
        final ActionItem dateItem = new ActionItem(Utils.GROUPBY_DATE, date);
        final ActionItem modeItem = new ActionItem(Utils.GROUPBY_PAYMENT_MODE, mode);
        final ActionItem statusItem = new ActionItem(Utils.GROUPBY_PAYMENT_STATUS, status);

        final QuickAction quickAction = new QuickAction(this, 1);
        quickAction.addActionItem(categoryItem);
        quickAction.addActionItem(contactItem);
        quickAction.addActionItem(dateItem);
        quickAction.addActionItem(modeItem);
        quickAction.addActionItem(statusItem);

        //setup the action item click listener
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
        {
            @Override
            public void onItemClick(QuickAction source, int pos,
                                    int actionId)
            {
                ActionItem actionItem = quickAction.getActionItem(pos);

                // Each branch requeries only when the grouping actually changes, so picking the
                // current option again does nothing.
                if (actionId == Utils.GROUPBY_CATEGORY)
                {
                    if(orderType != Utils.GROUPBY_CATEGORY)
                    {
                        orderType = Utils.GROUPBY_CATEGORY;
                        updateListContent();
                    }
                }
                else if (actionId == Utils.GROUPBY_CONTACT)
                {
                    if(orderType != Utils.GROUPBY_CONTACT)
                    {
                        orderType = Utils.GROUPBY_CONTACT;
                        updateListContent();
                    }
                }
                else if (actionId == Utils.GROUPBY_DATE)
                {
                    if(orderType != Utils.GROUPBY_DATE)
                    {
                        orderType = Utils.GROUPBY_DATE;
                        updateListContent();
                    }
                }
                else if (actionId == Utils.GROUPBY_PAYMENT_MODE)
                {
                    if(orderType != Utils.GROUPBY_PAYMENT_MODE)
                    {
                        orderType = Utils.GROUPBY_PAYMENT_MODE;
                        updateListContent();
                    }
                }
                else if (actionId == Utils.GROUPBY_PAYMENT_STATUS)
                {
                    if(orderType != Utils.GROUPBY_PAYMENT_STATUS)
                    {
                        orderType = Utils.GROUPBY_PAYMENT_STATUS;
                        updateListContent();
                    }
                }
                else
                {
                    if(orderType != Utils.GROUPBY_DATE)
                    {
                        orderType = Utils.GROUPBY_DATE;
                        updateListContent();
                    }
                }
            }
        });

        //setup the dismiss listener
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Do Nothing
            }
        });

        // When the group by option button is clicked, show the Popup Menu
        groupBy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                quickAction.show(v);
            }
        });

        chart = (Button) findViewById(R.id.chart);
        previous = (Button) findViewById(R.id.previous);
        next = (Button) findViewById(R.id.next);
        monthAndYear = (TextView) findViewById(R.id.monthYear);
        summary = (TextView) findViewById(R.id.summary);

        // Initialize the Month and the year to the current month & year.
        DateSerializer dateSerializer = new DateSerializer();
        // From here on, month stays in 0..11, which updateListContent passes straight to
        // Calendar.set.
        month = dateSerializer.getMonth();
        year = dateSerializer.getYear();

        previous.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                previousMonth();
            }
        });

        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nextMonth();
            }
        });

        monthAndYear.setOnClickListener(new TextView.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the picker at the month currently shown.
                createAndShowDialogWithoutDateField(context, dateSetListener, year, month);
            }
        });

        listView = getExpandableListView();

        // Registers this activity so a long-press on a row calls onCreateContextMenu.
        listView.setOnCreateContextMenuListener(this);

        listView.setBackgroundColor(Color.rgb(255, 255, 255));
        ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(list_divider);
        listView.setDividerHeight(1);

        listView.setOnGroupExpandListener(new OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition)
            {
                // Do Nothing.
            }
        });

        listView.setOnGroupCollapseListener(new OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition)
            {
                // Do Nothing.
            }
        });

        listView.setOnChildClickListener(new OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id)
            {
                Intent intent = new Intent(getBaseContext(), AddPayment.class);
                // The row id is sent as a string under "_id", which makes AddPayment open an
                // existing payment rather than a new one.
                intent.putExtra("_id", id+"");
                intent.putExtra(Utils.PAYMENT_TYPE_KEY,paymentType + "");
                startActivity(intent);

                return true;
            }
        });

        // Show the Chart report
        chart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The adapter is null until updateListContent has run once.
                if(adapter != null)
                {
                    String[] arrGroupelements = adapter.getGroupArray();
                    String[][] arrChildelements = adapter.getChildArray();

                    if(arrGroupelements.length == 0)
                    {
                        // If no data is present then show an error message.
                        Toast.makeText(getBaseContext(),R.string.stats_no_data, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        ArrayList<String> chartData = buildChartData(arrGroupelements, arrChildelements);

                        Intent intent = new Intent(getBaseContext(), ShowChart.class);

                        // ShowChart gets one "group\ntotal" string per group and the shown month
                        // and year as its title.
                        intent.putStringArrayListExtra("chart_data", chartData);
                        intent.putExtra("title", monthAndYear.getText().toString());
                        startActivity(intent);
                    }
                }
                else
                    Toast.makeText(getBaseContext(),R.string.stats_no_data, Toast.LENGTH_LONG).show();
            }
        });

        TextView homeIcon = (TextView) findViewById(R.id.home);
        homeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                // Clear the top of the activity if any, as no other activity should be kept
                // in the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);

                // Finish the current menu activity
                finish();
            }
        });

        // this populates the list,
        updateListContent();
    }

    /**
     * Build the data to be used by the chart renderer
     * @param arrGroupelements
     *          The Group headers
     * @param arrChildelements
     *          The Child elements
     * @return The array containing the data to be used by the chart renderer
     */
    protected ArrayList<String> buildChartData(String[] arrGroupelements,
                                               String[][] arrChildelements)
    {
        ArrayList<String> chartData = new ArrayList<String>();

        double money = 0;

        for(int groupPosition=0; groupPosition < arrGroupelements.length; groupPosition++)
        {
            for(int i=0; i< arrChildelements[groupPosition].length ; i++)
            {
                if(arrChildelements[groupPosition][i] != null )
                {
                    // Each child is a tab-separated row: field 4 is the amount and field 5 must
                    // parse as an int. A null child is skipped, and an amount that fails to parse
                    // counts as 0.
                    String[] childData = arrChildelements[groupPosition][i].split("\t");
                    double childmoney = 0;
                    try
                    {
                        childmoney = Double.parseDouble(childData[4].trim());
                    }
                    catch (Exception e) {}

                    int paymentMode = Integer.parseInt(childData[5].trim());

                    money += childmoney;
                }
            }

            // Each entry is "group\ntotal"; for example, children 12.5 and 7.5 under "Food" give
            // "Food\n20.0". Money is reset afterwards so totals don't carry into the next group.
            chartData.add( arrGroupelements[groupPosition] + "\n" + money);
            money=0;
        }

        return chartData;
    }

    /** function to perform change of month. */
    protected void previousMonth()
    {
        // Months are 0-based like Calendar: stepping back from January (0) gives December (11) of
        // the previous year.
        if(month == 0)
        {
            month = 11;
            year--;
        }
        else
            month--;
        updateListContent();
    }

    /** function to perform change of month. */
    protected void nextMonth()
    {
        // Stepping forward from December (11) gives January (0) of the next year.
        if(month== 11)
        {
            month = 0;
            year++;
        }
        else
            month++;
        updateListContent();
    }


    /**
     * Create a DatePickerDialog.
     * Hide the DatePicker element from the dialog so that the resulting dialog looks like a Month and a Year picker.
     *
     * @param context - current context.
     * @param dateSetListener -
     * @param year
     * @param month
     */
    private void createAndShowDialogWithoutDateField(Context context, OnDateSetListener dateSetListener, int year, int month)
    {
        // The day is fixed at 1. Only year and month matter here, because onDateSet ignores the
        // day and loads the whole month.
        int DATE = 1;
        DatePickerDialog dpd = new DatePickerDialog(context, dateSetListener, year, month, DATE);

        try
        {
            // The day spinner is hidden through reflection on the dialog's declared field
            // "mDatePicker" and the picker's "mDayPicker". If neither name is found, nothing is
            // hidden and the full date dialog still shows. Any reflection failure is caught and
            // printed, so dpd.show() is always reached.
            Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
            for (Field datePickerDialogField : datePickerDialogFields)
            {
                if (datePickerDialogField.getName().equals("mDatePicker"))
                {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
                    Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields)
                    {
                        if ("mDayPicker".equals(datePickerField.getName()))
                        {
                            datePickerField.setAccessible(true);
                            Object dayPicker = datePickerField.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                            break;
                        }
                    }
                }

            }
        }
        catch (IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }
        catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Always shown, in case the phone doesn't support the resulting DatePickerDialog.
        Toast.makeText(context, R.string.datepicker_error, Toast.LENGTH_SHORT).show();

        dpd.show();
    }

    /**
     * The listener that is invoked when the Date in the DateSetWidget is set
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        // The day is ignored; the whole selected month is loaded.
        public void onDateSet(DatePicker view, int yr, int mon, int d)
        {
            year = yr;
            month = mon;

            updateListContent();
        }
    };


    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenuInfo menuInfo)
    {
        ExpandableListContextMenuInfo info;

        // Tries to get the position of the item in the ListView that was long-pressed.

        try
        {

            info = (ExpandableListContextMenuInfo) menuInfo;

        } catch (ClassCastException e)
        {
            // If the menu object can't be cast, do nothing.
            return;
        }

        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int child = ExpandableListView.getPackedPositionChild(info.packedPosition);

        // Appends the selected payment's ID to the URI sent with the incoming Intent.
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.list_context_menu, menu);

            menu.setHeaderTitle("");

            // Adds any alternative actions that other activities offer for this payment's URI.
            Intent intent = new Intent(null, Uri.withAppendedPath(
                    getIntent().getData(), Integer.toString((int) info.id)));
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
                    this, PaymentsList.class), null, intent, 0, null);

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = true;
        ExpandableListContextMenuInfo info ;
        try {
            // Casts the incoming data object into the type for AdapterView objects which
            // will always be the case with ExpandableList objects.
            info = (ExpandableListContextMenuInfo) item.getMenuInfo();

        } catch (ClassCastException e) {
            // If the object can't be cast, the item is not handled.
            return false;
        }

        int type = ExpandableListView.getPackedPositionType(info.packedPosition);

        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
        {
            // Gets the position of the clicked child element.
            int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int child = ExpandableListView.getPackedPositionChild(info.packedPosition);

            // The payment's URI is the list's data URI with the child row id appended; the delete
            // goes through the content resolver on that URI.
            Uri paymentUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

            switch (item.getItemId())
            {
                case R.id.context_edit:
                    Intent intent = new Intent(getBaseContext(), AddPayment.class);
                    intent.putExtra("_id", info.id+"");
                    intent.putExtra(Utils.PAYMENT_TYPE_KEY,paymentType + "");
                    startActivity(intent);
                    break;
                case R.id.context_delete:
                    getContentResolver().delete(paymentUri, null, null);

                    // Requery so the deleted row and its amount leave the list and total, then
                    // make the home-screen widgets redraw.
                    updateListContent();
                    updateWidget();
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else
            result = false;// child item not long pressed, so don't do anything.

        return result;
    }

    /** function to update the content in the list view or the expandable list view.
     * This function will call the necessary helper functions to do its task.*/
    public void updateListContent()
    {
        // Construct the date for the first day of the month and the last day of the month. This
        // is used in order to filter the stuff based on the date of payment.
        DateSerializer startDateSerializer = new DateSerializer(year, month, 1, 0,0);

        // Finds the last day of the selected month so the range covers the whole month; February
        // in a leap year gives 29, April gives 30.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        DateSerializer endDateSerializer = new DateSerializer(year, month, maxDay, 0,0);

        // Prepare the where clause
        String where = " ( " + Payment.TYPE + " = " + paymentType + "  OR " + Payment.TYPE + " = " + Utils.ACCOUNT_TRANSFER +" )  AND  "
                + Payment.PAYMENT_DATE + " >= " + startDateSerializer.getSerializedDate()
                + "  AND  " + Payment.PAYMENT_DATE + " <= " + endDateSerializer.getSerializedDate();

        //update the orderBy with the category the list has to be grouped by.
        orderBy = Utils.getPaymentOrderBy(orderType);

        // Get all the payments of the selected month.
        Cursor cursor = managedQuery(
                getIntent().getData(),            // Use the default content URI for the provider.
                PROJECTION,                     // Return the payment columns.
                where,                          // Rows of this payment type and month
                null,                           // No selection arguments
                orderBy                         // Sort by the group by option
        );
        // The names of the cursor columns to display in the view, initialized to the title column
        String[] dataColumns = {Payment.CONTACT_NAME} ;

        // The view IDs that will display the cursor columns
        int[] viewIDs = {android.R.id.text1, android.R.id.text2};

        // Updates the month and the year selected box.
        String monthname = getResources().getString(Utils.getMonthName(month));
        monthAndYear.setText(monthname + " " + year);

        // A new adapter replaces the old one on every reload; the chart button reads its group and
        // child arrays.
        adapter = new SimpleCursorExpandableAdapterPaymentList(getBaseContext(), cursor, orderType);
        setListAdapter(adapter);
        cursor.moveToFirst() ;

        double total = 0;
        // The total comes from every row the query returns, account transfers included. With no
        // rows the count is 0 and the loop never reads the cursor.
        for(int i = 0 ; i < cursor.getCount(); i++)
        {
            total += cursor.getDouble(cursor.getColumnIndex(Payment.AMOUNT));
            cursor.moveToNext();
        }

        if(paymentType == Utils.CREDIT)
            summary.setTextColor(getResources().getColor(R.color.credit));
        else if(paymentType == Utils.DEBIT)
            summary.setTextColor(getResources().getColor(R.color.debit));

        String summary_text = Preferences.getFormattedCurrency(getBaseContext(),total+"");

        // A zero total leaves the summary blank rather than showing a formatted zero.
        if(total ==0)
            summary.setText(""); // If no total expense or revenue, then don't show anything.
        else
            summary.setText(summary_text);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This also runs right after onCreate, so the first start queries twice. It is also what
        // refreshes the list after AddPayment returns.
        try
        {
            updateListContent();
        }
        catch (Exception e)
        {
            // If the list can't be updated, restart the list from the start.
            Intent intent = new Intent(getBaseContext(), PaymentsList.class);
            intent.putExtra(Utils.PAYMENT_TYPE_KEY,paymentType + "");
            startActivity(intent);
            finish();
        }
    }

    void updateWidget()
    {
        Intent intent = new Intent(this, WidgetProvider.class);
        // APPWIDGET_UPDATE, sent with the ids of every WidgetProvider instance, makes each placed
        // widget redraw with current totals.
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }
}
