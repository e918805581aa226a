/*
 * A single click listener whose mode picks one of four actions: calling a named public method
 * found on the view's Context chain, moving a device into the activity's selected group, toggling
 * a text view between raw and indented JSON, or importing a pasted JSON config. The Object fields
 * data, view and target are cast to different types in each mode, so the constructor that sets the
 * mode fixes their meaning. Mode 0 keeps the found Method in target and its owner in context, so
 * only the first click searches.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

import app.athome.AppUtil;
import app.athome.BaseActivity;
import app.athome.DeviceItem;
import app.athome.Prefs;

public final class ClickHandler implements View.OnClickListener
{
	/**
	 * Values 0, 1 and 2 select their own branches; any other value, such as a kind passed to the
	 * first constructor, runs the config import.
	 */
	public final int mode;
	
	public final Object data;
	public final Object view;
	public Object target;
	
	public Context context;
	
	/**
	 * Serves mode 1, where source is a DeviceItem and field a CheckBox, and the import mode, where
	 * source is the URL TextView and field an EditText holding the JSON; in both, root is the
	 * dialog closed at the end.
	 */
	public ClickHandler(BaseActivity activity, Object source, TextView field, Dialog root, int kind)
	{
		mode = kind;
		context = activity;
		view = source;
		data = field;
		target = root;
	}
	
	public ClickHandler(BaseActivity activity, Button button, TextView output, String cont) // 2
	{
		mode = 2;
		context = activity;
		view = button;
		target = output;
		data = cont;
	}
	
	public ClickHandler(View view, String data) // 0
	{
		mode = 0;
		this.data = data;
		this.view = view;
	}
	
	@Override
	public void onClick(View clicked)
	{
		switch (mode)
		{
			case 0:
				// walk up the context chain looking for the named handler method
				lookup:
				if ((Method)target == null)
				{
					Context ctx = ((View)view).getContext();
					while (ctx != null)
					{
						try
						{
							// Restricted contexts are skipped; getMethod sees only public methods,
							// inherited ones included, that take one View, and a miss throws
							// NoSuchMethodException, which is caught so the walk goes on to the
							// base context until a non-wrapper ends it.
							if (!ctx.isRestricted())
							{
								Method method = ctx.getClass().getMethod((String)data, View.class);
								if (method != null)
								{
									target = method;
									context = ctx;
									break lookup;
								}
							}
						}
						catch (NoSuchMethodException e)
						{
						}
						if (ctx instanceof ContextWrapper)
						{
							ctx = ((ContextWrapper)ctx).getBaseContext();
						}
						else
						{
							ctx = null;
						}
					}
					// Reached only when no context in the chain has the method; the message names
					// the view's class and, when the view has an id, its resource entry name.
					int id = ((View)view).getId();
					String idSuffix = "";
					if (id != View.NO_ID)
					{
						idSuffix =  " with id '" + ((View)view).getContext().getResources().getResourceEntryName(id) + "'";
					}
					throw new IllegalStateException("Could not find method " + (String)data
						 + "(View) in a parent or ancestor Context for android:onClick attribute defined on view "
						 + ((View)view).getClass() + idSuffix);
				}
				// Reflection failures are rethrown unchecked with the cause kept; an exception
				// thrown inside the handler itself arrives wrapped in InvocationTargetException.
				try
				{
					((Method)target).invoke(context, clicked);
				}
				catch (IllegalAccessException e)
				{
					throw new IllegalStateException("Could not execute non-public method for android:onClick", e);
				}
				catch (InvocationTargetException e)
				{
					throw new IllegalStateException("Could not execute method for android:onClick", e);
				}
				break;
			case 1:
				boolean check = ((CheckBox)data).isChecked();
				DeviceItem item = (DeviceItem) view;
				Dialog root = (Dialog) target;
				item.held = check;
				String prevgrp = item.group;
				String group = "";
				BaseActivity activity = (BaseActivity) context;
				// A groupIndex of 0 or less puts the item in no group, shown as the empty string.
				if (activity.groupIndex > 0)
				{
					group = (String) activity.groupNames.get(activity.groupIndex);
				}
				// A group's members are stored as a ';'-joined name list in AppUtil.groups and under
				// "outlets:group_<name>". For example, removing "b" from "a;b;c" gives "a;c".
				if (!group.equals(item.group))
				{
					// remove from current group
					if (!item.group.isEmpty())
					{
						String[] src = AppUtil.splitList((String) AppUtil.groups.get(item.group));
						String out = "";
						String delim = "";
						for (int i = 0; i < src.length; i++)
						{
							if (!item.name.equals(src[i]))
							{
								out += delim + src[i];
								delim = ";";
							}
						}
						AppUtil.groups.put(item.group, out);
						Prefs.putString(
							"outlets:group_" + item.group,
							out);
					}

					// add to new group
					if (!group.isEmpty())
					{
						// The new group's entries are copied unchanged and the name is appended
						// last, so "a;c" plus "d" gives "a;c;d".
						String[] src = AppUtil.splitList((String) AppUtil.groups.get(group));
						String out = "";
						String delim = "";
						for (int i = 0; i < src.length; i++)
						{
							out += delim + src[i];
							delim = ";";
						}
						out += delim + item.name;
						AppUtil.groups.put(group, out);
						Prefs.putString(
							"outlets:group_" + group, out);
					}
					item.group = group;
				}
				// closeDialog's flag is true only when the group really changed, compared with the
				// group saved before the move.
				item.refresh();
				((BaseActivity) context).closeDialog(root, !prevgrp.equals(item.group));
				break;

			case 2:
				Button button = (Button) view;
				// The label tells which form is shown: "JSON" means the raw text is up, so the
				// click formats it and relabels the button "RAW".
				if (button.getText().toString().equals("JSON"))
				{
					button.setText("RAW");
					TextView output = (TextView) target;
					String out = "";
					String off = "";
					boolean q = false;
					String text = (String)data;
					// The loop tracks whether it is inside a string (q) and an indent of two
					// spaces per open bracket; {"a":[1,2]} becomes the lines {, then "a":[ at two
					// spaces, 1, and 2] at four, then } at two, each closer staying on its last
					// value's line.
					for (int i = 0; i < text.length(); i++)
					{
						char c = text.charAt(i);
						// The " ==> " marker gets a line break after it only when at least one
						// character follows it; i then skips its other four characters.
						if (i < (text.length() - 5)
							&& text.substring(i, i + 5).equals(" ==> "))
						{
							out += " ==> \n";
							i += 4;
						}
						else if (q && c == '\\' && i < text.length() - 1)
						{
							// Inside quotes an escaped character, such as \", is copied as it is.
							out += c;
							out += text.charAt(++i);
						}
						else if (c == '"')
						{
							out += c;
							q = !q;
						}
						else if (!q && c == '\\')
						{
							// Outside strings a backslash and its next character are copied unless
							// that character is n, so a literal \n pair is dropped rather than
							// turned into a line break.
							i++;
							char next = text.charAt(i);
							if (next != 'n')
								out += "\\" + text.charAt(i);
						}
						else if (!q && c == '{')
						{
							off += "  ";
							out += "{\n" + off;
						}
						else if (!q && c == '}')
						{
							if (off.length() >= 2)
								off = off.substring(2);
							out += "}\n" + off;
						}
						else if (!q && c == '[')
						{
							off += "  ";
							out += "[\n" + off;
						}
						else if (!q && c == ']')
						{
							if (off.length() >= 2)
								off = off.substring(2);
							out += "]\n" + off;
						}
						else if (!q && c == ',')
						{
							out += ",\n" + off;
						}
						else
							out += c;
					}
					output.setText(out);
				}
				else
				{
					button.setText("JSON");
					((TextView)target).setText(
						(String) data);
				}
				break;

			default:
				// The URL is stored before parsing, so it is kept even when the JSON is rejected.
				SharedPreferences.Editor editor = Prefs.preferences.edit();
				Prefs.putString("general:config_url", ((TextView)view).getText().toString());

				String json = ((EditText)data).getText().toString();
				try
				{
					JSONObject config = new JSONObject(json);
					// the old panels stop first: the outlets panel saves its holds into the
					// config that is replaced, not over the imported ones
					((BaseActivity) context).activity.stopPanels();
					Prefs.config = config;
				}
				catch (Exception e)
				{
					// A parse failure, or an exception from stopPanels, lands here: Prefs.config
					// keeps its old value and the dialog closes with true instead of false.
					AppUtil.log("bad config string(" + json + ") - " + e);
					((BaseActivity) context).closeDialog((Dialog) target, true);
					return;
				}

				AppUtil.log("new config loaded");
				// The parsed config is serialized again rather than saving the typed text, and
				// commit writes it synchronously before the screen is rebuilt from Prefs.config.
				editor.putString("config", AppUtil.jsonToString(Prefs.config));
				editor.commit();
				((BaseActivity) context).closeDialog((Dialog) target, false);
				((BaseActivity) context).activity.buildScreen();
				break;

		}
	}
}
