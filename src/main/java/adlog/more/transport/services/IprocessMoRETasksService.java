/*
 * Defines a Binder contract with six calls for a task service: a connect status read and write,
 * sendDirect, checkAlive, a record count and checkLicense. Stub.onTransact dispatches each
 * transaction code to the implementation. asInterface returns the local object or wraps the binder
 * in Proxy, which writes the interface token and any argument, waits for the reply and reads the
 * result. Booleans travel as ints, 1 or 0, and void calls carry only the exception header in their
 * reply. Stub and Proxy must use the same DESCRIPTOR and codes.
 */
package adlog.more.transport.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the MoRE tasks service.
 */
public interface IprocessMoRETasksService extends IInterface {
	static abstract class Stub extends Binder implements IprocessMoRETasksService {
    private static final String DESCRIPTOR = "adlog.more.transport.services.IprocessMoRETasksService";
    /**
     * Codes 1 to 6 must match on both sides; a client built with different numbers would invoke a
     * different method.
     */
    static final int TRANSACTION_getConnectStatus = 1;
    static final int TRANSACTION_setConnectionStatus = 2;
    static final int TRANSACTION_sendDirect = 3;
    static final int TRANSACTION_checkAlive = 4;
    static final int TRANSACTION_countRecords2Send = 5;
    static final int TRANSACTION_checkLicense = 6;

		
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public IBinder asBinder() {
      return this;
    }
    
    /**
     * A null binder gives null; in the same process, the registered implementation is returned
     * without marshalling.
     */
    public static IprocessMoRETasksService asInterface(IBinder b) {
      if (b == null)
        return null;
      
      IInterface i = b.queryLocalInterface(DESCRIPTOR);
      if ((i != null) && (i instanceof IprocessMoRETasksService))
        return (IprocessMoRETasksService)i;
      
      return new IprocessMoRETasksService.Stub.Proxy(b);
    }

		@Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
                case TRANSACTION_getConnectStatus:
                    // Every case checks the interface token before reading arguments or calling
                    // the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getConnectStatus();
                    reply.writeNoException();
                    // The boolean is sent as 1 or 0; the proxy treats any nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_setConnectionStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int becomes true.
                    boolean _arg0 = (0 != data.readInt());
                    setConnectionStatus(_arg0);
                    reply.writeNoException();
                    return true;
                  }
                case TRANSACTION_sendDirect: {
                    data.enforceInterface(DESCRIPTOR);
                    // Void calls reply with only the no-exception header, which the proxy's
                    // readException consumes.
                    sendDirect();
                    reply.writeNoException();
                    return true;
                  }
                case TRANSACTION_checkAlive: {
                    data.enforceInterface(DESCRIPTOR);
                    checkAlive();
                    reply.writeNoException();
                    return true;
                  }
                case TRANSACTION_countRecords2Send: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result3 = countRecords2Send();
                    reply.writeNoException();
                    // The count travels as a plain int.
                    reply.writeInt(_result3);
                    return true;
                  }
                  case TRANSACTION_checkLicense: {
                      data.enforceInterface(DESCRIPTOR);
                      checkLicense();
                      reply.writeNoException();
                      return true;
                    }
                    // Answers descriptor queries sent by the Binder framework.
                    case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            // Unknown codes go to the Binder default handling.
            return super.onTransact(code, data, reply, flags);

		}
		
		private static class Proxy implements IprocessMoRETasksService
	  {
	    private IBinder mRemote;
	    /**
	     * Holds the remote binder that every proxy call transacts on.
	     */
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
            public boolean getConnectStatus() throws RemoteException
            {
              android.os.Parcel _data =
                  android.os.Parcel.obtain();
              android.os.Parcel _reply =
                  android.os.Parcel.obtain();
              boolean _result;
              try {
                // The token must come first so that the stub's enforceInterface accepts the
                // parcel.
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(Stub.TRANSACTION_getConnectStatus, _data, _reply, 0);
                _reply.readException();
                // Reads the int written by the stub; nonzero gives true.
                _result = (0 != _reply.readInt());
              }
              finally {
                _reply.recycle();
                _data.recycle();
              }
              return _result;
            }
            @Override
            public void setConnectionStatus(boolean b) throws RemoteException
            {
              android.os.Parcel _data = android.os.Parcel.obtain();
              android.os.Parcel _reply = android.os.Parcel.obtain();
              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // For example, setConnectionStatus(true) writes 1 and false writes 0.
                _data.writeInt((b)?(1):(0));
                mRemote.transact(Stub.TRANSACTION_setConnectionStatus, _data, _reply, 0);
                _reply.readException();
              }
              finally {
                _reply.recycle();
                _data.recycle();
              }
            }
	  
	    @Override
	  	public void sendDirect() throws android.os.RemoteException {
              android.os.Parcel _data = android.os.Parcel.obtain();
              android.os.Parcel _reply = android.os.Parcel.obtain();
              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // Flag 0 is not one-way, so the call blocks until the remote method returns.
                mRemote.transact(Stub.TRANSACTION_sendDirect, _data, _reply, 0);
                _reply.readException();
              }
              finally {
                _reply.recycle();
                _data.recycle();
              }
		  }
		  
		  
		      @Override
		      public void checkAlive() throws android.os.RemoteException
		      {
		        android.os.Parcel _data = android.os.Parcel.obtain();
		        android.os.Parcel _reply = android.os.Parcel.obtain();
		        try {
		          _data.writeInterfaceToken(DESCRIPTOR);
		          // Blocks like sendDirect and returns nothing; a remote exception surfaces
		          // through readException.
		          mRemote.transact(Stub.TRANSACTION_checkAlive, _data, _reply, 0);
		          _reply.readException();
		        }
		        finally {
		          _reply.recycle();
		          _data.recycle();
		        }
		      }
              @Override
              public int countRecords2Send() throws android.os.RemoteException
              {
                android.os.Parcel _data =
                    android.os.Parcel.obtain();
                android.os.Parcel _reply =
                    android.os.Parcel.obtain();
                int _result;
                try {
                  _data.writeInterfaceToken(DESCRIPTOR);
                  // The int read afterwards is the value the stub wrote at countRecords2Send.
                  mRemote.transact(Stub.TRANSACTION_countRecords2Send, _data, _reply, 0);
                  _reply.readException();
                  _result = _reply.readInt();
                }
                finally {
                  _reply.recycle();
                  _data.recycle();
                }
                return _result;
              }
            @Override
            public void checkLicense() throws android.os.RemoteException
            {
              android.os.Parcel _data =
                  android.os.Parcel.obtain();
              android.os.Parcel _reply =
                  android.os.Parcel.obtain();
              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(Stub.TRANSACTION_checkLicense, _data, _reply, 0);
                _reply.readException();
              }
              finally {
                // Parcels are recycled in finally so the pool gets them back even on failure.
                _reply.recycle();
                _data.recycle();
              }
            }

	  }

	}

  //stub classes End

    boolean getConnectStatus() throws RemoteException;

    void setConnectionStatus(boolean b) throws RemoteException;
 
    //Definieren van de methode aanroepen

	void sendDirect() throws android.os.RemoteException;

	void checkAlive() throws android.os.RemoteException;

    /**
     * Implementations return the number as an int, sent unchanged through the Binder reply.
     */
    int countRecords2Send() throws android.os.RemoteException;

    void checkLicense() throws android.os.RemoteException;
}
