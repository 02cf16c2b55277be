/*
 * Lets Android rebuild ProofOfPayment objects from a Parcel and allocate typed arrays of them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.sdk.payments.ProofOfPayment;

public final class ProofOfPaymentCreator implements Parcelable.Creator
{

    public ProofOfPaymentCreator() { }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new ProofOfPayment(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int i)
    {
        // The array is typed ProofOfPayment, not Object, and its elements start as null.
        return new ProofOfPayment[i];
    }
}
