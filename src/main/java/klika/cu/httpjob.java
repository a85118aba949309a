/*
 * Holds one download's state. _download clears the result fields and hands the job to
 * httputils2service, which fills _success, _errormessage and _respuesta on a pool thread and then
 * calls _complete on the main handler. _getstring decodes _respuesta as UTF-8, so it needs a job
 * that succeeded.
 */
package klika.cu;

import anywheresoftware.b4a.BA;

public class httpjob {
public BA ba;
public String _jobname = "";
public boolean _success = false;
public String _errormessage = "";
public byte[] _respuesta = null;
public String  _initialize(BA _ba,String _name,Object _target) throws Exception{
ba = _ba;
_jobname = _name;
return "";
}
public String  _download(String _link) throws Exception{
_success = anywheresoftware.b4a.keywords.Common.False;
_errormessage = "";
_respuesta = null;
httputils2service._submitjob(this,_link);
return "";
}
public String  _getstring() throws Exception{
if (true) return new String(_respuesta,"UTF-8");
return "";
}
public String  _release() throws Exception{
_respuesta = null;
return "";
}
//the answer goes to the jobdone sub of the target, through the BA that it gave
public String  _complete() throws Exception{
ba.raiseEvent2(this,anywheresoftware.b4a.keywords.Common.False,"jobdone",anywheresoftware.b4a.keywords.Common.True,this);
return "";
}
}
