/*
 * Defines a Binder IPC contract with one call, basicTypes, which carries an int, long, boolean,
 * float, double and string across processes. On the receiving side the Stub takes a transaction,
 * checks the interface token, unpacks the arguments and calls basicTypes. On the calling side the
 * Proxy packs the same values in the same order and sends them through the remote binder.
 * asInterface chooses between the local object and a new Proxy. The write order in Proxy and the
 * read order in onTransact must stay identical, or values are read into the wrong arguments.
 */
package com.TalnoVex.FiiRichHumanLogistics;

import android.os.IBinder;

public interface IMyAidlInterface extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements IMyAidlInterface
{
private static final java.lang.String DESCRIPTOR = "com.TalnoVex.FiiRichHumanLogistics.IMyAidlInterface";
/** Construct the stub and attach it to the interface. */
public Stub()
{
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.TalnoVex.FiiRichHumanLogistics.IMyAidlInterface interface,
 * generating a proxy if needed.
 */
public static IMyAidlInterface asInterface(android.os.IBinder obj)
{
if ((obj==null)) {
return null;
}
// queryLocalInterface returns the Stub itself when the binder lives in this process, so calls then
// skip marshalling entirely.
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof IMyAidlInterface))) {
return ((IMyAidlInterface)iin);
}
return new IMyAidlInterface.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
// Answers interface queries with the descriptor string.
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_basicTypes:
{
// Rejects a parcel whose leading interface token doesn't match DESCRIPTOR, which Proxy writes
// first.
data.enforceInterface(DESCRIPTOR);
int _arg0;
_arg0 = data.readInt();
long _arg1;
_arg1 = data.readLong();
boolean _arg2;
// Booleans travel as ints: Proxy writes 1 for true and 0 for false, and any non-zero value reads
// back as true.
_arg2 = (0!=data.readInt());
float _arg3;
_arg3 = data.readFloat();
double _arg4;
_arg4 = data.readDouble();
java.lang.String _arg5;
_arg5 = data.readString();
this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
// Marks the reply as exception-free; Proxy consumes this marker with readException.
reply.writeNoException();
return true;
}
default:
{
return super.onTransact(code, data, reply, flags);
}
}
}
private static class Proxy implements IMyAidlInterface
{
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}

@Override
public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(anInt);
_data.writeLong(aLong);
_data.writeInt(((aBoolean)?(1):(0)));
_data.writeFloat(aFloat);
_data.writeDouble(aDouble);
_data.writeString(aString);
mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);
// Rethrows on the caller's side any exception the remote side wrote into the reply.
_reply.readException();
} finally {
// Both parcels come from a pool via obtain and are returned in finally, even when transact throws.
_reply.recycle();
_data.recycle();
}
}
}
/**
 * Method codes start at FIRST_CALL_TRANSACTION; a second method would take the next code, offset
 * +1.
 */
static final int TRANSACTION_basicTypes = (IBinder.FIRST_CALL_TRANSACTION + 0);
}
public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException;
}
