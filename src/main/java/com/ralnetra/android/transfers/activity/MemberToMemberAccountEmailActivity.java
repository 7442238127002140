/*
 * Shows the account email form layout on top of the drawer screen, with no other behaviour of its
 * own.
 */
package com.ralnetra.android.transfers.activity;

import android.os.Bundle;

import com.ralnetra.android.R;
import com.ralnetra.android.home.activity.DrawerActivity;

/**
 * Form used to add Member to Member accounts.
 *
 */
public class MemberToMemberAccountEmailActivity extends DrawerActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m2m_account_email_view);
    }
}
