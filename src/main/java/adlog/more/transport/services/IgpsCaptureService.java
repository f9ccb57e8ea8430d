/*
 * Defines a Binder contract for asking a GPS service for an integer status and a Location, in the
 * same process or across processes. Stub receives transactions and dispatches them by code to the
 * implementation. asInterface returns the local object when one is registered and otherwise wraps
 * the binder in Proxy, which marshals each call. Both sides must agree on DESCRIPTOR and on codes
 * 1 and 2.
 */
package adlog.more.transport.services;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface for the GPS capture service.
 */
public interface IgpsCaptureService extends IInterface {
	static abstract class Stub extends Binder implements IgpsCaptureService {
    private static final String DESCRIPTOR = "adlog.more.transport.services.IgpsCaptureService";
    static final int TRANSACTION_getGPSStatus = 1;
    static final int TRANSACTION_getCurrentPosition = 2;
    
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public IBinder asBinder() {
      return this;
    }
    
    /**
     * A null binder gives null; a binder in the same process gives its object directly, so no
     * parceling is done.
     */
    public static IgpsCaptureService asInterface(IBinder b) {
      if (b == null)
        return null;
      
      IInterface i = b.queryLocalInterface(DESCRIPTOR);
      if ((i != null) && (i instanceof IgpsCaptureService))
        return (IgpsCaptureService)i;
      
      return new IgpsCaptureService.Stub.Proxy(b);
    }

		@Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case TRANSACTION_getGPSStatus: {
          // Rejects a parcel whose interface token does not match DESCRIPTOR.
          data.enforceInterface(DESCRIPTOR);
          
          int _result = getGPSStatus();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getCurrentPosition: {
          data.enforceInterface(DESCRIPTOR);
          
          Location _result = getCurrentPosition();
          reply.writeNoException();
          // A nullable Location is sent as a flag: 1 followed by the Location, or 0 alone; the
          // proxy reads it in the same order.
          if ((_result != null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }
        // Answers descriptor queries sent by the Binder framework.
        case IBinder.INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
      }
      // Unknown codes go to the Binder default handling.
      return super.onTransact(code, data, reply, flags);
    }
		
		private static class Proxy implements IgpsCaptureService
	  {
	    private IBinder mRemote;
	    Proxy(IBinder remote) {
	      mRemote = remote;
	    }

	    public IBinder asBinder() {
	      return mRemote;
	    }

	    public String getInterfaceDescriptor() {
	      return DESCRIPTOR;
	    }
	    
	    @Override
      public int getGPSStatus() throws RemoteException {
	      Parcel _data = Parcel.obtain();
	      Parcel _reply = Parcel.obtain();
	      int _result;
	      
	      try {
	        _data.writeInterfaceToken(DESCRIPTOR);
	        // Flag 0 makes the call synchronous, so it blocks until the remote returns.
	        mRemote.transact(Stub.TRANSACTION_getGPSStatus, _data, _reply, 0);
	        // Throws an exception the remote side recorded; otherwise it consumes the header
	        // written by writeNoException.
	        _reply.readException();
	        _result = _reply.readInt();
	      }
	      finally {
	        // Recycled in finally so the pooled parcels return even when transact throws.
	        _reply.recycle();
	        _data.recycle();
	      }
	      return _result;
      }
        
	    @Override
      public Location getCurrentPosition() throws RemoteException {
	      Parcel _data = Parcel.obtain();
	      Parcel _reply = Parcel.obtain();
	      Location _result;
	      
	      try {
	        _data.writeInterfaceToken(DESCRIPTOR);
	        mRemote.transact(Stub.TRANSACTION_getCurrentPosition, _data, _reply, 0);
	        _reply.readException();
	        // Reads the presence flag written by onTransact; 0 gives a null result.
	        if ((_reply.readInt() != 0)) {
	          _result = android.location.Location.CREATOR.createFromParcel(_reply);
	        } else {
	          _result = null;
	        }
	      }
	      finally {
	        _reply.recycle();
	        _data.recycle();
	      }
	      return _result;
      }
	  }
	}
	
	int getGPSStatus() throws RemoteException;
    
	Location getCurrentPosition() throws RemoteException;
}
