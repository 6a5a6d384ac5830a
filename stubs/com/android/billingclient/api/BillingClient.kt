// Stand-in for Play Billing (com.android.billingclient): billing can't be had, so this client offers no billing programs and callers get "unsupported".
package com.android.billingclient.api

class BillingClient

interface BillingProgramAvailabilityListener

interface BillingProgramInformationDialogListener

class BillingProgramInformationDialogParams {
    class Builder
}
