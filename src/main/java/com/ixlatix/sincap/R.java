package com.ixlatix.sincap;

public final class R {
  private R() {}

  public static final class color {
    public static final int black = 0x7f050021;

    public static final int purple_200 = 0x7f050057;

    public static final int purple_500 = 0x7f050058;

    public static final int purple_700 = 0x7f050059;

    public static final int teal_200 = 0x7f050066;

    public static final int teal_700 = 0x7f050067;

    public static final int white = 0x7f05006c;

    private color() {}
  }

  public static final class drawable {
    public static final int add_repeat_circle = 0x7f0700a7;

    public static final int outline_backspace_24 = 0x7f0700a8;

    public static final int add_task_24 = 0x7f070050;

    public static final int back_24 = 0x7f070051;

    public static final int baseline_add_24 = 0x7f070052;

    public static final int baseline_remove_24 = 0x7f070053;

    public static final int cameraswitch_24 = 0x7f07005c;

    public static final int clock = 0x7f07005d;

    public static final int ic_agenda = 0x7f070073;

    public static final int ic_barcode_scanner = 0x7f070074;

    public static final int ic_bookmark = 0x7f070075;

    public static final int ic_check_24 = 0x7f07007c;

    public static final int ic_close_24 = 0x7f07007d;

    public static final int ic_design_visibility_black_20 = 0x7f07007e;

    public static final int ic_design_visibility_off_black_20 = 0x7f07007f;

    public static final int ic_google_logo = 0x7f070080;

    public static final int ic_help = 0x7f070081;

    public static final int ic_launcher_background = 0x7f070082;

    public static final int ic_launcher_foreground = 0x7f070083;

    public static final int ic_location = 0x7f070084;

    public static final int ic_login_20px = 0x7f070085;

    public static final int ic_login_48px = 0x7f070086;

    public static final int ic_logo = 0x7f070087;

    public static final int ic_pending_24 = 0x7f070088;

    public static final int ic_plus = 0x7f070089;

    public static final int ic_radio_button_checked = 0x7f07008a;

    public static final int ic_radio_button_unchecked = 0x7f07008b;

    public static final int ic_refresh = 0x7f07008c;

    public static final int ic_remove = 0x7f07008d;

    public static final int ic_settings_24 = 0x7f07008e;

    public static final int ic_share_24 = 0x7f07008f;

    public static final int ic_unfold_less = 0x7f070090;

    public static final int ic_unfold_more = 0x7f070091;

    public static final int logo = 0x7f070092;

    public static final int logo_for_print = 0x7f070093;

    public static final int pending_actions_24 = 0x7f0700a1;

    public static final int photo_camera_24 = 0x7f0700a2;

    public static final int trash_can_outline = 0x7f0700a6;

    private drawable() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0c0000;

    private mipmap() {}
  }

  public static final class string {
    public static final int agenda_title = 0x7f0e001b;

    public static final int app_name = 0x7f0e001d;

    public static final int autenticacion_contrasena = 0x7f0e001f;

    public static final int autenticacion_entrar = 0x7f0e0020;

    public static final int autenticacion_logo = 0x7f0e0021;

    public static final int autenticacion_no_password_error = 0x7f0e0022;

    public static final int autenticacion_no_user_name_error = 0x7f0e0023;

    public static final int autenticacion_server = 0x7f0e0024;

    public static final int autenticacion_settings_icons = 0x7f0e0025;

    public static final int autenticacion_usuario = 0x7f0e0026;

    public static final int autenticacion_validando_usuario = 0x7f0e0027;

    public static final int autenticacion_ver_contrasena = 0x7f0e0028;

    public static final int autenticacion_version = 0x7f0e0029;

    public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f0e0034;

    public static final int customerdetail_mapa = 0x7f0e0047;

    public static final int customerdetail_mapa_loading = 0x7f0e0048;

    public static final int customerdetail_title = 0x7f0e0049;

    public static final int customerdetail_visitar = 0x7f0e004a;

    public static final int customerdetail_visitar_loading = 0x7f0e004b;

    public static final int editaragenda_cancel_subtitle = 0x7f0e0050;

    public static final int editaragenda_cancel_title = 0x7f0e0051;

    public static final int editaragenda_save_subtitle = 0x7f0e0052;

    public static final int editaragenda_save_title = 0x7f0e0053;

    public static final int editaragenda_title = 0x7f0e0054;

    public static final int errorthrowable_debug_id = 0x7f0e0055;

    public static final int errorthrowable_error_code = 0x7f0e0056;

    public static final int errorthrowable_http_code = 0x7f0e0057;

    public static final int errorthrowable_message = 0x7f0e0058;

    public static final int errorthrowable_message_id = 0x7f0e0059;

    public static final int errorthrowable_operation = 0x7f0e005a;

    public static final int errorthrowable_share_error_icon_description = 0x7f0e005b;

    public static final int errorthrowable_stack_trace = 0x7f0e005c;

    public static final int form_cancel = 0x7f0e005d;

    public static final int form_cancelar_form_subtitle = 0x7f0e005e;

    public static final int form_cancelar_form_title = 0x7f0e005f;

    public static final int form_next = 0x7f0e0060;

    public static final int form_no_more_questions_subtitle = 0x7f0e0061;

    public static final int form_no_more_questions_title = 0x7f0e0062;

    public static final int form_prev = 0x7f0e0063;

    public static final int form_save = 0x7f0e0064;

    public static final int form_save_subtitle = 0x7f0e0065;

    public static final int form_save_title = 0x7f0e0066;

    public static final int form_title = 0x7f0e0067;

    public static final int gcm_defaultSenderId = 0x7f0e0068;

    public static final int google_api_key = 0x7f0e0069;

    public static final int google_app_id = 0x7f0e006a;

    public static final int google_crash_reporting_api_key = 0x7f0e006b;

    public static final int google_storage_bucket = 0x7f0e006c;

    public static final int itinerario_accion_terminando = 0x7f0e006f;

    public static final int itinerario_accion_terminar = 0x7f0e0070;

    public static final int itinerario_empty = 0x7f0e0071;

    public static final int itinerario_refrescar_subtitle = 0x7f0e0072;

    public static final int itinerario_refrescar_title = 0x7f0e0073;

    public static final int itinerario_title = 0x7f0e0074;

    public static final int notification_channel_description = 0x7f0e00b9;

    public static final int notification_channel_name = 0x7f0e00ba;

    public static final int notification_text = 0x7f0e00bb;

    public static final int notification_title = 0x7f0e00bc;

    public static final int project_id = 0x7f0e00bd;

    public static final int repeat_delete_item_subtitle = 0x7f0e00c0;

    public static final int repeat_delete_item_title = 0x7f0e00c1;

    public static final int routestate_checking_new_version = 0x7f0e00c2;

    public static final int routestate_checking_route_state = 0x7f0e00c3;

    public static final int routestate_downloading_new_version = 0x7f0e00c4;

    public static final int routestate_error_get_route_state = 0x7f0e00c5;

    public static final int routestate_init_installing_new_version = 0x7f0e00c6;

    public static final int routestate_loading_route_state = 0x7f0e00c7;

    public static final int routestate_title = 0x7f0e00c8;

    public static final int serversettings_cambiar_conexion = 0x7f0e00cb;

    public static final int serversettings_cambiar_conexion_titulo = 0x7f0e00cc;

    public static final int serversettings_conexion_exitosa = 0x7f0e00cd;

    public static final int serversettings_empty_response = 0x7f0e00ce;

    public static final int serversettings_invalid_url = 0x7f0e00cf;

    public static final int serversettings_request_code = 0x7f0e00d0;

    public static final int serversettings_response_code = 0x7f0e00d1;

    public static final int serversettings_servidor = 0x7f0e00d2;

    public static final int serversettings_test_conexion = 0x7f0e00d3;

    public static final int serversettings_testing_conexion_subtitulo = 0x7f0e00d4;

    public static final int serversettings_testing_conexion_titulo = 0x7f0e00d5;

    public static final int serversettings_titulo = 0x7f0e00d6;

    public static final int serversettings_url = 0x7f0e00d7;

    public static final int settings_barcode_reader = 0x7f0e00d8;

    public static final int settings_conexion_servidor = 0x7f0e00d9;

    public static final int settings_printer = 0x7f0e00da;

    public static final int settings_system = 0x7f0e00db;

    public static final int settings_titulo = 0x7f0e00dc;

    public static final int shared_aceptar = 0x7f0e00dd;

    public static final int shared_borrar_filtro = 0x7f0e00de;

    public static final int shared_cancelando = 0x7f0e00df;

    public static final int shared_cancelar = 0x7f0e00e0;

    public static final int shared_cerrar = 0x7f0e00e1;

    public static final int shared_error = 0x7f0e00e2;

    public static final int shared_error_printing_subtitle = 0x7f0e00e3;

    public static final int shared_error_printing_title = 0x7f0e00e4;

    public static final int shared_go_printer_settings = 0x7f0e00e5;

    public static final int shared_guardando = 0x7f0e00e6;

    public static final int shared_guardar = 0x7f0e00e7;

    public static final int shared_no = 0x7f0e00e8;

    public static final int shared_no_default_printer_subtitle = 0x7f0e00e9;

    public static final int shared_no_default_printer_title = 0x7f0e00ea;

    public static final int shared_printer_on_line = 0x7f0e00eb;

    public static final int shared_printer_with_paper = 0x7f0e00ec;

    public static final int shared_procesando = 0x7f0e00ed;

    public static final int shared_regresando = 0x7f0e00ee;

    public static final int shared_regresar = 0x7f0e00ef;

    public static final int shared_reintentar = 0x7f0e00f0;

    public static final int shared_restaurar = 0x7f0e00f1;

    public static final int shared_si = 0x7f0e00f2;

    public static final int shared_terminando = 0x7f0e00f3;

    public static final int shared_unable_to_print = 0x7f0e00f4;

    public static final int shared_validando = 0x7f0e00f5;

    public static final int shared_validar = 0x7f0e00f6;

    public static final int terminarruta_cerrar_error_inespareado = 0x7f0e00ff;

    public static final int terminarruta_cerrar_leyenda = 0x7f0e0100;

    public static final int terminarruta_cerrar_ruta = 0x7f0e0101;

    public static final int terminarruta_codigo = 0x7f0e0102;

    public static final int terminarruta_codigo_vacio = 0x7f0e0103;

    public static final int terminarruta_errores_de_sincronizacion = 0x7f0e0104;

    public static final int terminarruta_sin_sincronizaciones_anteriores = 0x7f0e0105;

    public static final int terminarruta_titulo = 0x7f0e0106;

    public static final int terminarruta_ultimo_intento_de_sincronizaci_n = 0x7f0e0107;

    public static final int visita_borrar_form_subtitle = 0x7f0e010a;

    public static final int visita_borrar_form_title = 0x7f0e010b;

    public static final int visita_cancelar_visita = 0x7f0e010c;

    public static final int visita_cancelar_visita_subtitle = 0x7f0e010d;

    public static final int visita_cancelar_visita_title = 0x7f0e010e;

    public static final int visita_cargando_visita_subtitle = 0x7f0e010f;

    public static final int visita_cargando_visita_title = 0x7f0e0110;

    public static final int visita_terminar_visita = 0x7f0e0111;

    public static final int visita_terminar_visita_subtitle = 0x7f0e0112;

    public static final int visita_terminar_visita_title = 0x7f0e0113;

    public static final int visita_title = 0x7f0e0114;

    private string() {}
  }

  public static final class style {
    public static final int Theme_SinCap = 0x7f0f010f;

    private style() {}
  }

  public static final class xml {
    public static final int backup_rules = 0x7f110000;

    public static final int data_extraction_rules = 0x7f110001;

    public static final int network_security_config = 0x7f110002;

    public static final int shared_paths = 0x7f110003;

    private xml() {}
  }
}
