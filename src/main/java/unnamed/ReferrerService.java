/*
 * Declares a binder interface with one call that sends a Bundle and gets back an install referrer
 * Bundle. The nested Stub.Proxy makes that call on a remote IBinder: it writes the interface token
 * and request into one Parcel, transacts, and then reads any remote exception and the reply from a
 * second Parcel.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReferrerService
  extends IInterface
{
  public abstract Bundle getInstallReferrer(Bundle paramBundle)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ReferrerService
  {
    public static final int DELEGATE_ID = 0;
    
    public static final class Proxy
      implements ReferrerService
    {
      public final IBinder remote;
      
      public Proxy(IBinder remote)
      {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      @Override
      public Bundle getInstallReferrer(Bundle paramBundle)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
          // The 1 marks a Bundle as present; since writeToParcel is called without a check,
          // paramBundle must not be null.
          localParcel1.writeInt(1);
          paramBundle.writeToParcel(localParcel1, 0);
          this.remote.transact(1, localParcel1, localParcel2, 0);
          // Rethrows any exception the remote side wrote before the reply is read.
          localParcel2.readException();
          // A zero flag in the reply means the service returned no Bundle, so null is returned.
          if (localParcel2.readInt() != 0)
          {
            paramBundle = Bundle.CREATOR.createFromParcel(localParcel2);
            return paramBundle;
          }
          paramBundle = null;
          return paramBundle;
        }
        finally
        {
          // Both parcels are recycled on every path, including when transact or readException
          // throws.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
