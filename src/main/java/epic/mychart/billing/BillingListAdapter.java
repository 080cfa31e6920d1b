/*
 * Binds BillSummary items to rows of the billing list, using the holder pattern from
 * ListItemAdapter. getHolder looks up a row's views once, and setViewFromHolder fills them for
 * each position. Each row gets click behaviour from its account type and feature flags, a new-info
 * marker, and a headline amount with due or overdue state from the payment plan or the outstanding
 * balance. It also gets a service-area line, the latest statement and payment lines, and a pay
 * button. Most views are set on both branches of each choice because recycled rows keep what the
 * previous item set.
 */
package epic.mychart.billing;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPUtil;

import java.util.List;

public class BillingListAdapter extends ListItemAdapter<BillSummary>
{
    public BillingListAdapter(Context context, List<BillSummary> data)
    {
        super(context, R.layout.billinglistitem, data);
    }

    @Override
    protected Object getHolder(View convertView)
    {
        ViewHolder holder = new ViewHolder();
        holder.newStatementOrLetter = convertView.findViewById(R.id.BillingListItem_NewLetterOrStatement);
        holder.title = (TextView) convertView.findViewById(R.id.BillingListItem_Title);
        holder.serviceArea = (TextView) convertView.findViewById(R.id.BillingListItem_SubTitle);
        holder.dueBy = (TextView) convertView.findViewById(R.id.BillingListItem_DueBy);
        holder.statementDate = (TextView) convertView.findViewById(R.id.BillingListItem_StatementDate);
        holder.outstandingBalance = (TextView) convertView.findViewById(R.id.BillingListItem_OutstandingBalance);
        holder.payButton = (Button) convertView.findViewById(R.id.BillingListItem_PayBillButton);
        holder.recentPayment = (TextView) convertView.findViewById(R.id.BillingListItem_RecentPayment);
        holder.overdue = (TextView) convertView.findViewById(R.id.BillingListItem_Overdue);
        holder.convertView = convertView;
        return holder;
    }

    @Override
    protected void setViewFromHolder(int position, BillSummary data, Object holderObj, Context context)
    {
        ViewHolder holder = (ViewHolder) holderObj;
        // PB, HB and SBO rows each depend on their own feature flag. Any other type is made
        // clickable and loses its background.
        switch (data.getBillingAccountType())
        {
            case PB:
                setRowClickable(holder, "ACCOUNTDETAILS");
                break;
            case HB:
                setRowClickable(holder, "HBACCOUNTDETAILS");
                break;
            case SBO:
                setRowClickable(holder, "SBOACCOUNTDETAILS");
                break;
            default:
                holder.convertView.setClickable(true);
                holder.convertView.setBackgroundResource(0);
                break;
        }

        if (data.getHasNewInfo())
        {
            holder.newStatementOrLetter.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.newStatementOrLetter.setVisibility(View.INVISIBLE);
        }
        holder.title.setVisibility(View.VISIBLE);
        PaymentPlan paymentPlan = data.getPaymentPlan();
        // With a plan, the headline is the plan amount with due-by or overdue text. Without one,
        // the headline is the outstanding balance and both due labels are hidden.
        if (paymentPlan != null)
        {
            holder.title.setText(WPUtil.getFormattedCurrency(paymentPlan.getAmountDue()));

            if(paymentPlan.isOverdue())
            {
                holder.dueBy.setVisibility(View.GONE);
                holder.overdue.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.overdue.setVisibility(View.GONE);
                holder.dueBy.setVisibility(View.VISIBLE);
                String lastDueDate = WPDate.DateToString(this.context, paymentPlan.getNextPaymentDueDate(), WPDate.DateFormatType.DATE);
                holder.dueBy.setText(context.getResources().getString(R.string.billing_accountsummaryamountdueby, lastDueDate));
            }
        }
        else
        {
            holder.overdue.setVisibility(View.GONE);
            holder.dueBy.setVisibility(View.GONE);
            holder.title.setText(WPUtil.getFormattedCurrency(data.getOutstandingBalance()));
        }

        holder.serviceArea.setVisibility(View.VISIBLE);

        //provide account type if visible
        if(data.getBillingAccountType() == BillSummary.BillingAccountType.SBO)
        {
            holder.serviceArea.setText(data.getAccount().getServiceAreaName());
        }
        else if(data.getBillingAccountType() == BillSummary.BillingAccountType.PB)
        {
            String item = context.getString(R.string.billing_serviceareaname, data.getAccount().getServiceAreaName(), this.context.getString(R.string.billing_accounttype_pb));
            holder.serviceArea.setText(item);
        }
        else
        {
            // Any type that is neither SBO nor PB, HB included, gets the HB label.
            String item = context.getString(R.string.billing_serviceareaname, data.getAccount().getServiceAreaName(), this.context.getString(R.string.billing_accounttype_hb));
            holder.serviceArea.setText(item);
        }

        Statement recentStatement = data.getRecentStatement();
        String statementDate;
        if (recentStatement != null)
        {
            statementDate = context.getResources().getString(R.string.billing_accountsummarystatementdate, WPUtil.getFormattedCurrency(recentStatement.getBalance()), WPDate.DateToString(this.context, recentStatement.getDate(), WPDate.DateFormatType.DATE));
            holder.statementDate.setText(statementDate);
        }
        else
        {
            statementDate = context.getResources().getString(R.string.billing_accountsummarynostatement);
            holder.statementDate.setText(statementDate);
        }
        RecentPayment recentPayment = data.getRecentPayment();
        if (recentPayment == null || recentPayment.getPaymentDate() == null)
        {
            holder.recentPayment.setText(context.getResources().getString(R.string.billing_accountsummarynopayment));
        }
        else
        {
            holder.recentPayment.setText(context.getResources().getString(R.string.billing_accountsummaryrecentpayment, WPUtil.getFormattedCurrency(recentPayment.getPaymentAmount()), WPDate.DateToString(this.context, recentPayment.getPaymentDate(), WPDate.DateFormatType.DATE)));
        }
        // The marker's bottom aligns to the last visible line. That is the recent-payment line
        // when there is no plan, since the balance line is then hidden, and the balance line
        // otherwise. addRule replaces the previous ALIGN_BOTTOM anchor, so a recycled row does not
        // keep the old one.
        RelativeLayout.LayoutParams newLetterOrStatment = (RelativeLayout.LayoutParams) holder.newStatementOrLetter.getLayoutParams();
        if (paymentPlan == null)
        {
            newLetterOrStatment.addRule(RelativeLayout.ALIGN_BOTTOM, holder.recentPayment.getId());
            holder.newStatementOrLetter.setLayoutParams(newLetterOrStatment);
            holder.outstandingBalance.setVisibility(View.GONE);
        }
        else
        {
            newLetterOrStatment.addRule(RelativeLayout.ALIGN_BOTTOM, holder.outstandingBalance.getId());
            holder.newStatementOrLetter.setLayoutParams(newLetterOrStatment);

            holder.outstandingBalance.setVisibility(View.VISIBLE);
            holder.outstandingBalance.setText(context.getResources().getString(R.string.billing_accountsummarybalance, WPUtil.getFormattedCurrency(data.getOutstandingBalance())));
        }
        if (data.isAcceptPayment())
        {
            holder.payButton.setVisibility(View.VISIBLE);
            // Stores this bill as the button's tag, replacing the bill a recycled row held before.
            holder.payButton.setTag(data);
        }
        else
        {
            holder.payButton.setVisibility(View.GONE);
        }
    }

    /**
     * A clickable row view consumes its touches, so the list's own item click can fire only when
     * the feature is enabled and the row is left non-clickable.
     */
    private void setRowClickable(ViewHolder holder, String featureType)
    {
        // The details screen is an optional billing feature
        if (WPUtil.isFeatureEnabled(featureType))
        {
            holder.convertView.setClickable(false);
        }
        else
        {
            holder.convertView.setClickable(true);
        }
    }

    /**
     * Caches a row's views so binding does not repeat findViewById. convertView is kept for the
     * click and background changes.
     */
    private static class ViewHolder
    {
        View convertView;
        View newStatementOrLetter;
        TextView title;
        TextView serviceArea;
        TextView dueBy;
        TextView statementDate;
        TextView outstandingBalance;
        TextView recentPayment;
        Button payButton;
        TextView overdue;
    }
}
